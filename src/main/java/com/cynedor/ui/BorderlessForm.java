package com.cynedor.ui;

import com.codename1.q.d_2;
import com.codename1.q.x;
import com.cynedor.xware.Platform;

/**
 * A d_2 whose d() returns false. Before iOS 7 the background images of two
 * of its styles are cleared and a spacing of 6 is set on them.
 */
public class BorderlessForm extends d_2 {

    public BorderlessForm() {
        super();
        applyLayout();
    }

    public BorderlessForm(x layout) {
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
            com.codename1.q.g.f body = aY();
            // The cast selects the byte[] overload of a. A bare null could match more than one
            // reference overload.
            body.a((byte[])null);
            body.a(6,6,6,6);
            body.a(com.codename1.q.g.a.m());

            com.codename1.q.g.f contentArea = aZ();
            contentArea.a((byte[])null);
            contentArea.a(com.codename1.q.g.a.l());
            contentArea.a(6,6,6,6);
        }
    }

    @Override
    public boolean d() { return false; }
}
