package com.cynedor.ui;

import com.codename1.ui.Command;
import com.codename1.ui.Display;
import com.codename1.ui.Image;

public class PlatformButton extends Command{

    public PlatformButton (String text , Image style, int align) {
        super (text, style, align);
        // The match on "ios" is exact, and a("") is called only after super has run.
        if (Display.getInstance().getPlatformName().equals("ios")) {
            this.setCommandName("");
        }
    }
}
