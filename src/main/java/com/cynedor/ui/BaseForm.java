package com.cynedor.ui;

import com.codename1.q.d_2;
import com.codename1.q.k_2;
import com.codename1.q.t;
import com.codename1.q.x;
import com.cynedor.xware.Platform;

/**
 * Base d_2 that, on iOS 7 and later, applies one font to all of its styles.
 */
public class BaseForm extends d_2 {

    public BaseForm() {
        super();
        applyTheme();
    }

    public BaseForm(String title, x layout) {
        super(title, layout);
        applyTheme();
    }

    public BaseForm(k_2 content) {
        super(content);
        applyTheme();
    }

    /**
     * Runs after the superclass constructor in all three constructors. It changes nothing off iOS
     * or before iOS 7.
     */
    private void applyTheme() {
        if (Platform.isIos() && Platform.isIos7Plus()) {
            com.codename1.q.g.f tbStyle = aY();
            t currentFont = tbStyle.l();
            // Same face and style as the current font, size 16
            t uiFont = t.a(
                    currentFont.c(),
                    currentFont.e(),
                    16);
            // One font object, the current face and style at size 16, is shared by aY(), bc(),
            // bb() and aZ().
            tbStyle.a(uiFont);
            bc().a(uiFont);
            bb().a(uiFont);
            aZ().a(uiFont);
        }
    }
}
