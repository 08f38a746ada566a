package com.cynedor.ui;

import com.codename1.ui.Button;
import com.codename1.ui.Command;
import com.cynedor.xware.Platform;

/**
 * A button with the borders of its styles cleared and platform-specific
 * spacing.
 */
public class PlainButton extends Button {

    public PlainButton() {
        super();
        applyPlainLayout();
    }

    public PlainButton(Command command) {
        super(command);
        applyPlainLayout();
    }

    private void applyPlainLayout() {
        com.codename1.ui.plaf.Style unselected = getUnselectedStyle();
        unselected.setBorder(null);
        com.codename1.ui.plaf.Style pressed = getPressedStyle();
        pressed.setBorder(null);
        com.codename1.ui.plaf.Style selected = getSelectedStyle();
        selected.setBorder(null);
        com.codename1.ui.plaf.Style disabled = getDisabledStyle();
        if (Platform.isWindows()) {
            // From here on, unselected refers to getAllStyles() rather than the unselected style,
            // including in the Android block below.
            unselected = getAllStyles();
            unselected.setPadding(0, 0, 0, 0);
        }
        // Android is the only platform that changes the disabled style.
        if (Platform.isAndroid()) {
            unselected.setPadding(0, 1, 0, 0);
            unselected.setMargin(0, 0, 10, 10);
            pressed.setPadding(0, 1, 0, 0);
            pressed.setMargin(0, 0, 10, 10);
            selected.setPadding(0, 1, 0, 0);
            selected.setMargin(0, 0, 10, 10);
            disabled.setPadding(0, 1, 0, 0);
            disabled.setMargin(0, 0, 10, 10);
        }
        if (Platform.isWindows()) {
            setTextPosition(BOTTOM);
        }
    }
}
