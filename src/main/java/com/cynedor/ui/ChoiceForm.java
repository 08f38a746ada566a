package com.cynedor.ui;

import com.codename1.ui.ButtonGroup;
import com.codename1.ui.Command;
import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.RadioButton;
import com.codename1.ui.Toolbar;
import com.cynedor.xware.AppResources;

/**
 * A form to choose one of a list of options with radio buttons; the chosen
 * index is stored under the given key.
 */
public class ChoiceForm extends Form {

    private ButtonGroup choices;
    private Form parent;
    private String[] options;
    private String key;
    private Command okCommand;
       
    public ChoiceForm(String title, String key, String command, String[] options) {
        super(title);
        // options and key must be set before buildUi, which loops over options and reads key. A
        // null array throws there.
        this.options= options;
        this.key = key;
        new FormToolbar(this, title);
        okCommand = new Command(command);
        getToolbar().setBackCommand(okCommand,  Toolbar.BackCommandPolicy.WHEN_USES_TITLE_OTHERWISE_ARROW);
        buildUi();
    }

    private void buildUi() {

        parent = Display.getInstance().getCurrent();
        setLayout(new com.codename1.ui.layouts.BorderLayout());
        setScrollable(false);

        com.codename1.ui.Container panel  = new com.codename1.ui.Container();
        panel.setLayout(new com.codename1.ui.layouts.BoxLayout(com.codename1.ui.layouts.BoxLayout.Y_AXIS));
        panel.setScrollableY(true);
        panel.setUIID("List");
        choices = new ButtonGroup();
        // Each RadioItem gets the shared group, and its radio joins that same group, so selecting
        // one clears the others.
        for (int i = 0; i < options.length; i++) {
            RadioItem choice = new RadioItem(choices, options[i]);
            RadioButton radio = choice.getRadioButton();
            choices.add(radio);
            panel.addComponent(choice);
        }
        // Applied after every radio has been added, so the stored index, default 0, can refer to
        // any option.
        choices.setSelected(AppResources.getInt(key, 0));
        addComponent("Center", panel);
    }

    @Override
    public void actionCommand(Command command) {
     
        if (command == okCommand) { 
            // Stored with setInt under the same key that is read with getInt. Commands other
            // than okCommand are ignored.
            AppResources.setInt(key, choices.getSelectedIndex());
            parent.showBack();
       }
       
    }
}
