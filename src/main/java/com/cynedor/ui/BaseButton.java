package com.cynedor.ui;

import com.codename1.ui.Button;
import com.codename1.ui.Command;
import com.codename1.ui.Font;
import com.codename1.ui.Image;
import com.cynedor.xware.Platform;

/**
 * Base button that, on iOS 7 and later, applies one font to all of its styles.
 */
public class BaseButton extends Button {

    public BaseButton() {
        super();
        applyTheme();
    }

    public BaseButton(String text, Image icon) {
        super(text, icon);
        applyTheme();
    }

    public BaseButton(Command command) {
        super(command);
        applyTheme();
    }

    /**
     * Runs after the superclass constructor in all three constructors. It changes nothing off iOS
     * or before iOS 7.
     */
    private void applyTheme() {
        if (Platform.isIos() && Platform.isIos7Plus()) {
            com.codename1.ui.plaf.Style style = getUnselectedStyle();
            Font currentFont = style.getFont();
            // Same face and style as the current font, size 16
            Font uiFont = Font.createSystemFont(
                    currentFont.getFace(),
                    currentFont.getStyle(),
                    16);
            // One font object, the current face and style at size 16, is shared by the unselected,
            // pressed, selected and disabled styles.
            style.setFont(uiFont);
            getPressedStyle().setFont(uiFont);
            getSelectedStyle().setFont(uiFont);
            getDisabledStyle().setFont(uiFont);
        }
    }
}
