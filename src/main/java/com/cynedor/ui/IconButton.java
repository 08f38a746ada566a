package com.cynedor.ui;

import com.codename1.ui.Button;
import com.codename1.ui.Image;
import com.cynedor.xware.Platform;

/**
 * A button whose animate() returns false. Before iOS 7 the padding units of two
 * of its styles are cleared and a spacing of 6 is set on them.
 */
public class IconButton extends Button {

    public IconButton() {
        super();
        applyLayout();
    }

    public IconButton(Image icon) {
        super(icon);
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
            // Before iOS 7: clear the padding units and set spacing and border
            com.codename1.ui.plaf.Style unselected = getUnselectedStyle();
            // The cast hands setPaddingUnit null as its whole array of units.
            unselected.setPaddingUnit((byte[])null);
            unselected.setPadding(6,6,6,6);
            unselected.setBorder(com.codename1.ui.plaf.Border.createEtchedRaised());

            com.codename1.ui.plaf.Style disabled = getDisabledStyle();
            disabled.setPaddingUnit((byte[])null);
            disabled.setBorder(com.codename1.ui.plaf.Border.createEtchedLowered());
            disabled.setPadding(6,6,6,6);
        }
    }

    @Override
    public boolean animate() { return false; }
}
