package com.cynedor.ui;

import com.codename1.ui.Button;
import com.codename1.ui.Command;
import com.codename1.ui.Font;
import com.codename1.ui.Image;
import com.cynedor.xware.Platform;

/**
 * Base d_2 that, on iOS 7 and later, applies one font to all of its styles.
 */
public class BaseForm extends Button {

    public BaseForm() {
        super();
        applyTheme();
    }

    public BaseForm(String title, Image layout) {
        super(title, layout);
        applyTheme();
    }

    public BaseForm(Command content) {
        super(content);
        applyTheme();
    }

    /**
     * Runs after the superclass constructor in all three constructors. It changes nothing off iOS
     * or before iOS 7.
     */
    private void applyTheme() {
        if (Platform.isIos() && Platform.isIos7Plus()) {
            com.codename1.ui.plaf.Style tbStyle = getUnselectedStyle();
            Font currentFont = tbStyle.getFont();
            // Same face and style as the current font, size 16
            Font uiFont = Font.createSystemFont(
                    currentFont.getFace(),
                    currentFont.getStyle(),
                    16);
            // One font object, the current face and style at size 16, is shared by aY(), bc(),
            // bb() and aZ().
            tbStyle.setFont(uiFont);
            getPressedStyle().setFont(uiFont);
            getSelectedStyle().setFont(uiFont);
            getDisabledStyle().setFont(uiFont);
        }
    }
}
