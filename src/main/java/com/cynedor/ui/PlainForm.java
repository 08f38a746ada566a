package com.cynedor.ui;

import com.codename1.ui.Button;
import com.codename1.ui.Command;
import com.cynedor.xware.Platform;

/**
 * A d_2 with the borders of its styles cleared and platform-specific
 * spacing.
 */
public class PlainForm extends Button {

    public PlainForm() {
        super();
        applyPlainLayout();
    }

    public PlainForm(Command contentPane) {
        super(contentPane);
        applyPlainLayout();
    }

    private void applyPlainLayout() {
        com.codename1.ui.plaf.Style sBody = getUnselectedStyle();
        // The cast selects the g.a overload of a, so null is passed there.
        sBody.setBorder((com.codename1.ui.plaf.Border)null);
        com.codename1.ui.plaf.Style sTitle = getPressedStyle();
        sTitle.setBorder((com.codename1.ui.plaf.Border)null);
        com.codename1.ui.plaf.Style sButtons = getSelectedStyle();
        sButtons.setBorder((com.codename1.ui.plaf.Border)null);
        com.codename1.ui.plaf.Style sContent = getDisabledStyle();
        if (Platform.isWindows()) {
            // From here on, sBody refers to P() rather than aY(), including in the Android block
            // below.
            sBody = getAllStyles();
            sBody.setPadding(0, 0, 0, 0);
        }
        // Android is the only platform that changes sContent.
        if (Platform.isAndroid()) {
            sBody.setPadding(0, 1, 0, 0);
            sBody.setMargin(0, 0, 10, 10);
            sTitle.setPadding(0, 1, 0, 0);
            sTitle.setMargin(0, 0, 10, 10);
            sButtons.setPadding(0, 1, 0, 0);
            sButtons.setMargin(0, 0, 10, 10);
            sContent.setPadding(0, 1, 0, 0);
            sContent.setMargin(0, 0, 10, 10);
        }
        if (Platform.isWindows()) {
            setTextPosition(2);
        }
    }
}
