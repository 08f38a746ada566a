package com.cynedor.ui;

import com.codename1.ui.Component;
import com.codename1.ui.Dialog;
import com.cynedor.xware.AppResources;

/**
 * Presentation helper for help text.
 */
public class HelpDialogs {
    /**
     * Show the text in a dialog titled with the help title message, shown for
     * the supplied owner.
     */
    public static void showHelp(Component owner, String text) {
        Dialog d = new Dialog(
            AppResources.getMessage("xw.msg.hlp.tit"));
        d.setLayout(new com.codename1.ui.layouts.BorderLayout());
        d.add("Center",
            new com.codename1.components.SpanLabel(text, "DialogBody"));
        d.setTimeout(5000L);
        // Called last, once the title, layout, body and timeout are set. A new dialog is built
        // on every call.
        d.showPopupDialog(owner);
    }
}
