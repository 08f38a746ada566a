package com.cynedor.ui;

import com.codename1.q.ai;
import com.codename1.q.ao;
import com.codename1.q.e_2;
import com.codename1.q.k_2;
import com.codename1.q.q;
import com.codename1.q.v;
import com.cynedor.xware.AppResources;

/**
 * A form to choose one of a list of options with radio buttons; the chosen
 * index is stored under the given key.
 */
public class ChoiceForm extends v {

    private e_2 choices;
    private v parent;
    private String[] options;
    private String key;
    private k_2 okCommand;
       
    public ChoiceForm(String title, String key, String command, String[] options) {
        super(title);
        // options and key must be set before buildUi, which loops over options and reads key. A
        // null array throws there.
        this.options= options;
        this.key = key;
        new BoundText(this, title);
        okCommand = new k_2(command);
        da().a(okCommand,  ao.a.WHEN_USES_TITLE_OTHERWISE_ARROW);
        buildUi();
    }

    private void buildUi() {

        parent = q.c().A();
        a(new com.codename1.q.e.a());
        c_(false);

        com.codename1.q.n panel  = new com.codename1.q.n();
        panel.a(new com.codename1.q.e.b(2));
        panel.g(true);
        panel.a_("List");
        choices = new e_2();
        // Each RadioItem gets the shared group, and its radio joins that same group, so selecting
        // one clears the others.
        for (int i = 0; i < options.length; i++) {
            RadioItem choice = new RadioItem(choices, options[i]);
            ai radio = choice.getRadioButton();
            choices.a(radio);
            panel.a(choice);
        }
        // Applied after every radio has been added, so the stored index, default 0, can refer to
        // any option.
        choices.a(AppResources.getInt(key, 0));
        a((Object) "Center", (com.codename1.q.l) panel);
    }

    @Override
    public void a(k_2 command) {
     
        if (command == okCommand) { 
            // Stored with setInt under the same key that is read with getInt. Commands other
            // than okCommand are ignored.
            AppResources.setInt(key, choices.c());
            parent.cb();
       }
       
    }
}
