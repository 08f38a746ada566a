/*
 * Shows a settings list with two connection options. Row 0 opens a ChoiceForm that saves pf.cn.is,
 * which ConnectForm reads to override the device resolution it sends to the server. Row 1 toggles
 * pf.cn.di by flipping the item's expanded state. Going back saves the preferences and returns to
 * the parent form.
 */
package com.cynedor.xware;

import com.cynedor.ui.ChoiceForm;
import com.cynedor.ui.SettingsForm;

public class ConnectPrefsForm extends SettingsForm implements com.codename1.ui.events.ActionListener
{
    public ConnectPrefsForm()
    {
        super( AppResources.getMessage( "rw.msg.pf.cst" ), AppResources.getMessage( "rw.msg.pf.csn" ) );
        setName( "ConnectPrefsFormForm" );        
        items = new Object[] {
            // title, description
            new SettingsItem( 1, AppResources.getMessage( "rw.msg.pf.cs1" ), AppResources.getMessage( "rw.msg.pf.csd1" ) ),
            new SettingsItem( 2, AppResources.getMessage( "rw.msg.pf.cs2" ), AppResources.getMessage( "rw.msg.pf.csd2" ),
                AppResources.getBoolean( "pf.cn.di", true ) )
        };
        // Maps each list row to the action handled in actionPerformed: row 0 runs action 0 (choice
        // form) and row 1 runs action 1 (toggle).
        actions = new int[3];
        actions[0] = 0;
        actions[1] = 1;
        setItems( items );
    }

    /**
     * Callback method that is called when an action is generated
     * @param evt action event
     */
    @Override
    public void actionPerformed( com.codename1.ui.events.ActionEvent evt )
    {
        // which button ?
        if ( evt.getSource() == list )
        {
            boolean expanded;
            
            int row = list.getSelectedIndex();
            switch ( actions[row] )
            {
                case 0:
                {
                    // show an options form
                    String[] res = AppResources.getList( "rw.msg.cn.is" );
                    new ChoiceForm( AppResources.getMessage( "rw.msg.pf.is" ), "pf.cn.is",
                        AppResources.getMessage( "rw.msg.pf.ccn" ),
                        res ).show();
                    break;
                }
                case 1:
                {
                    // toggle the setting
                    SettingsItem item = ( SettingsItem )items[1];
                    // The expanded state doubles as the setting's value, so it and the preference
                    // are always flipped together.
                    expanded = !item.isExpanded();
                    item.setExpanded( expanded );
                    AppResources.setBoolean( "pf.cn.di", expanded );
                    break;
                }
            }
            super.actionPerformed( evt );
        }
        if ( evt.getCommand() == backCommand )
        {
            // Toggles are only kept in memory until this save on Back.
            AppResources.savePrefs();
            parent.showBack();
        }
    }
}
