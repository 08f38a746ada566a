// Stand-in for the Codename One Android port's activity (the port is not served): the members
// that AWMainStub calls. The port's work of running the app is done by AndroidImplementation
// (see there).
package com.codename1.impl.android;

import android.app.Activity;

public class CodenameOneActivity extends Activity {
    static {
        // The Android host runs headless; the port (see AndroidImplementation) draws in a real window.
        System.setProperty("java.awt.headless", "false");
    }

    private boolean waitingForResult;
    private boolean waitingForPermissionResult;

    /** The app object that this activity runs. */
    protected Object getApp() {
        return null;
    }

    /** Whether the activity waits for another activity's result. */
    public boolean isWaitingForResult() {
        return waitingForResult;
    }

    public void setWaitingForResult(boolean waiting) {
        waitingForResult = waiting;
    }

    /** Whether the activity waits for a permission answer. */
    public boolean isWaitingForPermissionResult() {
        return waitingForPermissionResult;
    }

    public void setWaitingForPermissionResult(boolean waiting) {
        waitingForPermissionResult = waiting;
    }

    /** Hands a waiting activity result to its listener; this host starts no other activities. */
    protected void fireIntentResult() {
    }

    /** The billing key; this host has no billing. */
    public String i() {
        return null;
    }

    /** Whether an in-app item may be bought again; this host sells nothing. */
    public boolean a(String item) {
        return false;
    }
}
