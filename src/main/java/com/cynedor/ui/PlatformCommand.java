package com.cynedor.ui;

import com.codename1.ui.Command;
import com.codename1.ui.Display;
import com.codename1.ui.Image;

public class PlatformCommand extends Command{

    public PlatformCommand (String text , Image icon, int id) {
        super (text, icon, id);
        // The match on "ios" is exact, and setCommandName("") is called only after super has run.
        if (Display.getInstance().getPlatformName().equals("ios")) {
            this.setCommandName("");
        }
    }
}
