package com.cynedor.ui;

import com.codename1.q.ao;
import com.codename1.q.v;
import com.cynedor.xware.Platform;

/**
 * Attaches itself to the given owner and, when the text is not blank,
 * passes it to b(String).
 */
public class BoundText extends ao{

    /**
     * owner must not be null, because the constructor calls owner.a(this).
     */
    protected v owner;
    protected String text;
    public BoundText (v title, String text){

        super();

        owner = title;
        this.text = text;
        init();
    }

    private void init () {

        // Attaches itself even when the text is blank. Only b(text) is skipped.
        owner.a(this);        
        if ( !Platform.isBlank(text)){

            b(text);
        }
    }

    /** Adds the command to the title bar. */
    public void addToTitleArea(com.codename1.q.k_2 command) {
        c(command);
    }

}
