package com.cynedor.ui;

import com.codename1.ui.Dialog;
import com.cynedor.xware.Platform;

/**
 * Dialog with its default settings applied at construction.
 */
public class ThemedDialog extends Dialog {
    public ThemedDialog(String title) {
        super(title);
        applyStyle();
    }

    /**
     * Runs once, right after super(title), so every ThemedDialog starts with these settings.
     */
    private void applyStyle() {
        setTransitionInAnimator(com.codename1.ui.animations.CommonTransitions.createEmpty());
        setScrollableY(true);
        setFocusable(true);
    }

    /**
     * Returns the color to use for the given style: the style's own color off
     * iOS, 0 on iOS 7 and later, and on older iOS 0xffffff in place of 0.
     */
    public int foregroundFor(com.codename1.ui.plaf.Style bodyStyle) {
        if (!Platform.isIos()) return bodyStyle.getFgColor();
        // Checked after isIos, so on iOS 7 and later the style's own color is never used.
        if (Platform.isIos7Plus()) return 0x000000;
        return bodyStyle.getFgColor() == 0 ? 0xffffff : bodyStyle.getFgColor();
    }
}
