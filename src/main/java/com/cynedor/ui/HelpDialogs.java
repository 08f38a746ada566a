package com.cynedor.ui;

import com.codename1.q.l;
import com.codename1.q.p;
import com.cynedor.xware.AppResources;

/**
 * Presentation helper for help text.
 */
public class HelpDialogs {
    /**
     * Show the text in a dialog titled with the help title message, shown for
     * the supplied owner.
     */
    public static void showHelp(l owner, String text) {
        p d = new p(
            AppResources.getMessage("xw.msg.hlp.tit"));
        d.a(new com.codename1.q.e.a());
        d.b("Center",
            new com.codename1.e.c(text, "DialogBody"));
        // The long literal selects the a(long) overload.
        d.a(5000L);
        // Called last, once the title, layout, body and 5000L value are set. A new dialog is built
        // on every call.
        d.c(owner);
    }
}
