package com.cynedor.ui;

/**
 * A switch with fixed colors set on its style.
 */
public class ColoredSwitch extends com.codename1.components.Switch {

    public ColoredSwitch() {      
        super();
        com.codename1.ui.plaf.Style style = getAllStyles();
        style.setFgColor(com.codename1.charts.util.ColorUtil.rgb(61, 119, 178));
        style.setBgColor(com.codename1.charts.util.ColorUtil.rgb(225, 225, 225));
    }

    /**
     * The empty override means the superclass pointerReleased(int, int) never runs for this panel.
     */
    @Override
    public void pointerReleased(int x, int y) {
        // Intentionally does nothing
    }


}
