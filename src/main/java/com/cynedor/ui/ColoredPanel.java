package com.cynedor.ui;

/**
 * A d with fixed colors set on its style.
 */
public class ColoredPanel extends com.codename1.e.d {

    public ColoredPanel() {      
        super();
        com.codename1.q.g.f style = P();
        style.e(com.codename1.c.a.a.a(61, 119, 178));
        style.a(com.codename1.c.a.a.a(225, 225, 225));
    }

    /**
     * The empty override means the superclass d(int, int) never runs for this panel.
     */
    @Override
    public void d(int x, int y) {
        // Intentionally does nothing
    }


}
