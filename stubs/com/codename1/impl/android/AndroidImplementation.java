// Stand-in for the Codename One Android port's implementation (the port is not served). It hands
// the port's job, running Codename One inside the activity, to the served JavaSE port (its JavaFX
// variant) in a phone-sized window, and reports the platform as Android.
package com.codename1.impl.android;

import android.app.Activity;
import android.content.Context;

import com.codename1.impl.ImplementationFactory;
import com.codename1.impl.javase.fx.JavaFXSEPort;
import com.codename1.ui.Display;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class AndroidImplementation extends JavaFXSEPort {
    private static Activity activity;
    private static JFrame window;

    /** Starts Codename One for the activity, or hands it the new activity. */
    public static void startContext(Context ctx) {
        if (ctx instanceof Activity) {
            activity = (Activity) ctx;
        }
        if (!Display.isInitialized()) {
            ImplementationFactory.setInstance(new ImplementationFactory() {
                @Override
                public Object createImplementation() {
                    return new AndroidImplementation();
                }
            });
            JPanel screen = new JPanel(new BorderLayout());
            window = new JFrame(activity == null ? "" : String.valueOf(activity.getTitle()));
            window.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            window.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent ev) {
                    Display.getInstance().exitApplication();
                }
            });
            window.getContentPane().add(screen, BorderLayout.CENTER);
            window.setSize(480, 800);
            Display.init(screen);
        }
        window.setVisible(true);
    }

    /** The window that shows the app. */
    public static JFrame window() {
        return window;
    }

    /** The activity leaves the screen: this host keeps no service properties. */
    public static void writeServiceProperties(Context ctx) {
    }

    /** The activity is gone. */
    public static void stopContext(Context ctx) {
        if (activity == ctx) {
            activity = null;
        }
    }

    /** Push notifications: this host receives none. */
    public static void firePendingPushes(com.codename1.push.PushCallback callback, Context ctx) {
    }

    public static void installNotificationActionCategories(com.codename1.push.PushActionsProvider provider)
            throws IOException {
    }

    @Override
    public String getPlatformName() {
        return "and";
    }

    /** As the Android port, the app may force the screen's orientation. */
    @Override
    public boolean canForceOrientation() {
        return true;
    }

    /** Turns the window to portrait or landscape; the app lays itself out again for the new size. */
    @Override
    public void lockOrientation(boolean portrait) {
        java.awt.EventQueue.invokeLater(() -> window.setSize(portrait ? 480 : 800, portrait ? 800 : 480));
    }

    /** Automatic: the window stays as it is. */
    @Override
    public void unlockOrientation() {
    }

    /** Media: where this host has no sound device, opening a sound fails as an I/O error does. */
    @Override
    public com.codename1.media.Media createMedia(InputStream stream, String mimeType, Runnable onCompletion)
            throws IOException {
        try {
            return super.createMedia(stream, mimeType, onCompletion);
        } catch (RuntimeException ex) {
            throw new IOException("The sound can't be played here", ex);
        }
    }

    /** As on Android, exit ends the activity (the host ends the program with it). */
    @Override
    public void exitApplication() {
        if (activity != null) {
            activity.finish();
        }
    }
}
