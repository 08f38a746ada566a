/*
 * Android activity that hosts the Codename One application AudioWareMain and drives it through the
 * activity lifecycle. onResume starts the display context, creates the single static app instance
 * and hooks up push and local-notification callbacks, then queues showForm on the EDT with the
 * form saved by onPause. showForm initializes the app on its first call and later restores the
 * saved form, falling back to start2. onStop, unless a result from another activity is awaited,
 * runs app.exit on the EDT and blocks until it finishes. The static app and firstRun flag outlive
 * activity instances, and lock guards pendingForm between lifecycle callbacks and the EDT.
 */
package com.cynedor.xware.audioware;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.codename1.impl.android.AndroidImplementation;
import com.codename1.impl.android.CodenameOneActivity;
import com.codename1.ui.Dialog;
import com.codename1.ui.Display;
import com.codename1.ui.Form;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AWMainStub extends CodenameOneActivity {
	/**
	 * Extra class names accepted by a; while the array is empty, a returns exactly the superclass
	 * result.
	 */
	String[] allowedNames = new String[] { };

	public String decodeString(String enc) {
		return com.codename1.h.v.g(enc);
	}

        /**
         * Each new activity overwrites this in its constructor, so it refers to the most recently
         * created instance.
         */
        private static AWMainStub instance;
        private static final Object lock = new Object();
        /**
         * Static so a recreated activity reuses the same app rather than constructing another.
         */
        private static AudioWareMain app;
        /**
         * Form visible at the last pause, read by the queued showForm call on resume.
         */
        private Form pendingForm;
        private boolean foreground;
        private static boolean firstRun = true;
        
    public AWMainStub() {
        instance = this;
    }
    
    @Override
    protected Object getApp() {
        return app;
    }
        
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the scanner implementation with NativeLookup before onResume creates and
        // starts the app.
        com.codename1.system.NativeLookup.register(com.codename1.ext.codescan.NativeCodeScanner.class,
                com.codename1.ext.codescan.NativeCodeScannerImpl.class);
        
    }
    
    @Override
    protected void onResume() {
        foreground = true;
        super.onResume();
        // Returning from a permission prompt only clears the flag and skips the whole restore path
        // below.
        if(isWaitingForPermissionResult()) {
            setWaitingForPermissionResult(false);
        } else {
            // Display properties are set only on the first start in the process; later resumes
            // just rebind the context.
            if(!Display.isInitialized()) {
                AndroidImplementation.startContext(this);

                Display.getInstance().setProperty("build_key", decodeString("OTc6MTdkMjokaDpoOCM7J3cqPiwjIiM1e38jfiUsfUUUFhQX"));
                Display.getInstance().setProperty("package_name", "com.example.xware.audioware");
                Display.getInstance().setProperty("built_by_user", decodeString("bHVidmtjc3xJeG5taWt9Z3Bgdjp2eXo="));
                Display.getInstance().setProperty("android.NotificationChannel.id", "cn1-channel");
                Display.getInstance().setProperty("android.NotificationChannel.name", "Notifications");
                Display.getInstance().setProperty("android.NotificationChannel.description", "Remote notifications");
                Display.getInstance().setProperty("android.NotificationChannel.importance", "2");
                Display.getInstance().setProperty("android.NotificationChannel.enableLights", "true");
                Display.getInstance().setProperty("android.NotificationChannel.lightColor", "-65536");
                Display.getInstance().setProperty("android.NotificationChannel.enableVibration", "false");
                Display.getInstance().setProperty("android.NotificationChannel.vibrationPattern", null);
            } else {
                // update the context in case we are in a new activity instance
                AndroidImplementation.startContext(this);
            }
            // The app and its push callback registration happen once per process;
            // firePendingPushes below runs on every resume.
            if(app == null) {
                app = new AudioWareMain();
                if(app instanceof com.codename1.push.PushCallback) {
                    com.codename1.impl.CodenameOneImplementation.setPushCallback((com.codename1.push.PushCallback)app);
                }
                if(app instanceof com.codename1.push.PushActionsProvider)  {
                    try {
                        AndroidImplementation.installNotificationActionCategories((com.codename1.push.PushActionsProvider)app);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                }
            }
            if(app instanceof com.codename1.push.PushCallback) {
                AndroidImplementation.firePendingPushes((com.codename1.push.PushCallback)app, this);
            }
            if(app instanceof com.codename1.notifications.LocalNotificationCallback) {
                // handle a local notification that launched the app
                Intent i = getIntent();
                if(i != null) {
                    if(i.getExtras() != null) {
                        if(i.getExtras().containsKey("LocalNotificationID")) {
                            String id = i.getExtras().getString("LocalNotificationID");
                            // The extra is removed before the callback so resuming with the same
                            // intent does not deliver the notification twice.
                            i.removeExtra("LocalNotificationID");
                            ((com.codename1.notifications.LocalNotificationCallback)app).localNotificationReceived(id);
                        }
                    }
                }
            }
            
            // forForm() captures pendingForm now, so clearing the field just below does not affect
            // the form the runnable shows.
            Display.getInstance().callSerially(
                new Runnable() {
                    Form form;
                    @Override
                    public void run() {
                        showForm(form);
                    }
                    private Runnable forForm(Form f) {
                        form = f;
                        return this;
                    }
                }.forForm(pendingForm));
            // Cleared under lock because onPause writes the field from the lifecycle thread.
            synchronized(lock) {
                pendingForm = null;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        synchronized(lock) {
            pendingForm = Display.getInstance().getCurrent();
        }
        foreground = false;
    }

    public void showForm(Form current) {
        // The first call initializes the app and then falls through to start2; later calls reshow
        // the saved form (a Dialog modelessly) and return early, calling start2 only when no form
        // was saved.
        if(firstRun) {
            firstRun = false;
            app.initialize(this);
        } else {
            synchronized(lock) {
                if(current != null) {
                    if(current instanceof Dialog) {
                        ((Dialog)current).showModeless();
                    } else {
                        current.show();
                    }
                    // Delivers any pending activity result to the restored form and clears the
                    // waiting flag.
                    fireIntentResult();
                    setWaitingForResult(false);
                    return;
                }
            }
        }
        app.start2();
        
    }
    
    @Override
    protected void onStop () {     
        AndroidImplementation.writeServiceProperties(this);
        super.onStop();
        // When another activity was launched for a result, the app is kept alive and not exited.
        if(!isWaitingForResult()) {
            synchronized(lock) {
                pendingForm = null;
            }
            // The one-element array serves as both completion flag and monitor; waiting in 500 ms
            // slices rechecks the flag even if the notify happens before wait starts, so this
            // thread stays blocked until app.exit returns on the EDT.
            final boolean[] done = new boolean[1];
            Display.getInstance().callSerially(new Runnable() {
                @Override
                public void run() {
                    app.exit();
                    synchronized(done) {
                        try {
                            done[0] = true;
                            done.notify();
                        } catch (Exception ex) {}
                    }
                }
            });
            // wait for the app to finish on the EDT
            while(!done[0]) {
                synchronized(done) {
                    try {
                        done.wait(500);
                    } catch (Exception ex) {}
                }
            }

            foreground = false;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // app.onPause is queued on the EDT without waiting, and the context is stopped immediately
        // afterwards.
        Display.getInstance().callSerially(new Runnable() {
            @Override
            public void run() {
                app.onPause();
            }
        });

        AndroidImplementation.stopContext(this);
        foreground = false;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String i() {
        return decodeString("null");
    }

    // also accept class names from the allowed list
    @Override
    public boolean a(String className) {
        boolean ret = super.a(className);
        List list = new ArrayList();
        // The array is copied into a new list on every call only to use contains.
        Collections.addAll(list, allowedNames);
        return ret || list.contains(className);
    }
}
