package com.cynedor.ui;

import com.codename1.ui.Form;
import com.codename1.ui.Toolbar;
import com.cynedor.xware.Platform;

/**
 * Attaches itself to the given owner and, when the text is not blank,
 * passes it to b(String).
 */
public class BoundText extends Toolbar{

    /**
     * owner must not be null, because the constructor calls owner.a(this).
     */
    protected Form owner;
    protected String text;
    public BoundText (Form title, String text){

        super();

        owner = title;
        this.text = text;
        init();
    }

    private void init () {

        // Attaches itself even when the text is blank. Only b(text) is skipped.
        owner.setToolbar(this);        
        if ( !Platform.isBlank(text)){

            setTitle(text);
        }
    }

    /** Adds the command to the title bar. */
    public void addToTitleArea(com.codename1.ui.Command command) {
        addCommandToRightBar(command);
    }

}
