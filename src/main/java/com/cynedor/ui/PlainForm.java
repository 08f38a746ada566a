package com.cynedor.ui;

import com.codename1.q.d_2;
import com.codename1.q.k_2;
import com.cynedor.xware.Platform;

/**
 * A d_2 with the borders of its styles cleared and platform-specific
 * spacing.
 */
public class PlainForm extends d_2 {

    public PlainForm() {
        super();
        applyPlainLayout();
    }

    public PlainForm(k_2 contentPane) {
        super(contentPane);
        applyPlainLayout();
    }

    private void applyPlainLayout() {
        com.codename1.q.g.f sBody = aY();
        // The cast selects the g.a overload of a, so null is passed there.
        sBody.a((com.codename1.q.g.a)null);
        com.codename1.q.g.f sTitle = bc();
        sTitle.a((com.codename1.q.g.a)null);
        com.codename1.q.g.f sButtons = bb();
        sButtons.a((com.codename1.q.g.a)null);
        com.codename1.q.g.f sContent = aZ();
        if (Platform.isWindows()) {
            // From here on, sBody refers to P() rather than aY(), including in the Android block
            // below.
            sBody = P();
            sBody.a(0, 0, 0, 0);
        }
        // Android is the only platform that changes sContent.
        if (Platform.isAndroid()) {
            sBody.a(0, 1, 0, 0);
            sBody.b(0, 0, 10, 10);
            sTitle.a(0, 1, 0, 0);
            sTitle.b(0, 0, 10, 10);
            sButtons.a(0, 1, 0, 0);
            sButtons.b(0, 0, 10, 10);
            sContent.a(0, 1, 0, 0);
            sContent.b(0, 0, 10, 10);
        }
        if (Platform.isWindows()) {
            u(2);
        }
    }
}
