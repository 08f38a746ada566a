package com.cynedor.ui;

import com.codename1.ui.Form;
import com.codename1.ui.Toolbar;
import com.cynedor.xware.Platform;

/**
 * A toolbar that attaches itself to the given owner and, when the text is not
 * blank, shows it as its title.
 */
public class FormToolbar extends Toolbar{

    /**
     * owner must not be null, because the constructor calls owner.setToolbar(this).
     */
    protected Form owner;
    protected String text;
    public FormToolbar (Form owner, String text){

        super();

        this.owner = owner;
        this.text = text;
        init();
    }

    private void init () {

        // Attaches itself even when the text is blank. Only setTitle(text) is skipped.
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
