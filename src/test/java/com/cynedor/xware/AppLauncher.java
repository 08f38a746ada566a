package com.cynedor.xware;

import com.cynedor.xware.audioware.AWMainStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app for a person to use (README): the activity is resumed under Robolectric and the
 * app runs in its window until the window is closed or the app exits, or aw.seconds have passed
 * (0: no limit). Then the activity is paused, stopped and destroyed, as Android does.
 */
@RunWith(HostRunner.class)
public class AppLauncher {
    @Test
    public void run() throws Exception {
        ActivityController<AWMainStub> controller = AppHost.start();
        long seconds = Long.getLong("aw.seconds", 0);
        long end = seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : Long.MAX_VALUE;
        while (!controller.get().isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        if (!controller.get().isFinishing()) {
            controller.pause().stop().destroy();
        }
    }
}
