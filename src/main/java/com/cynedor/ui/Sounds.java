package com.cynedor.ui;

import com.cynedor.xware.AppLog;
import com.cynedor.xware.AppResources;

import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers for sound effects.
 */
public class Sounds {
    /**
     * Play a short beep sound.  I/O errors are logged.
     */
    public static void playBeep() {
        // Only IOException is caught and logged. Any other exception from opening or playing
        // reaches the caller.
        try (InputStream is = AppResources.openStream("beep.mp3")) {
            com.codename1.media.MediaManager.createMedia(is, "audio/mp3").play();
        } catch (IOException e) {
            AppLog.logException(e);
        }
    }
}
