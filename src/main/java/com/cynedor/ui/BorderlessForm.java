package com.cynedor.ui;

import com.codename1.ui.Button;
import com.codename1.ui.Image;
import com.cynedor.xware.Platform;

/**
 * A d_2 whose d() returns false. Before iOS 7 the background images of two
 * of its styles are cleared and a spacing of 6 is set on them.
 */
public class BorderlessForm extends Button {

    public BorderlessForm() {
        super();
        applyLayout();
    }

    public BorderlessForm(Image layout) {
        super(layout);
        applyLayout();
        }

    private void applyLayout() {
        // iOS 7 and later returns here. Non-iOS platforms fail both checks and also keep their
        // styles unchanged.
        if (Platform.isIos() && Platform.isIos7Plus()) {
            // Nothing to change on iOS 7+
            return;
        }
        if (Platform.isIos()) {
            // Before iOS 7: clear the background image and set spacing and border
            com.codename1.ui.plaf.Style body = getUnselectedStyle();
            // The cast selects the byte[] overload of a. A bare null could match more than one
            // reference overload.
            body.setPaddingUnit((byte[])null);
            body.setPadding(6,6,6,6);
            body.setBorder(com.codename1.ui.plaf.Border.createEtchedRaised());

            com.codename1.ui.plaf.Style contentArea = getDisabledStyle();
            contentArea.setPaddingUnit((byte[])null);
            contentArea.setBorder(com.codename1.ui.plaf.Border.createEtchedLowered());
            contentArea.setPadding(6,6,6,6);
        }
    }

    @Override
    public boolean animate() { return false; }
}
