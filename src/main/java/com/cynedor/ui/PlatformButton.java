package com.cynedor.ui;

import com.codename1.q.k_2;
import com.codename1.q.q;
import com.codename1.q.x;

public class PlatformButton extends k_2{

    public PlatformButton (String text , x style, int align) {
        super (text, style, align);
        // The match on "ios" is exact, and a("") is called only after super has run.
        if (q.c().Z().equals("ios")) {
            this.a("");
        }
    }
}
