package com.cynedor.xware;

import com.cynedor.ui.ChoiceForm;
import com.cynedor.ui.SettingsForm;

/**
 * Settings screen for the list view, offering sort order and alternate row colors.
 */
public class ListPrefsForm extends SettingsForm implements com.codename1.ui.events.ActionListener
{
        
    public ListPrefsForm()
    {
    	super( AppResources.getMessage("rw.msg.pf.lt"), AppResources.getMessage("rw.msg.pf.sn") );
    	setName("ListPrefsForm");

  		// The items we offer
		items = new Object[] {
				new SettingsItem( 1, AppResources.getMessage("rw.msg.pf.l1"), 
					  AppResources.getMessage("rw.msg.pf.ld1") ),
				new SettingsItem( 2, AppResources.getMessage("rw.msg.pf.l2"), 
					     AppResources.getMessage("rw.msg.pf.ld2"),
					     AppResources.getBoolean( "pf.ls.ar", false ) )
		};
		// Maps each row index in items to a case below. It must keep the same length and order as
		// items.
		actions = new int[] {
			0, 
			1, 
		};
		setItems(items);
    }
    
   
    //-----------------------------------------------------------------------
    // ActionListener 

    // Listen for list and back command events
    @Override
    public void actionPerformed(com.codename1.ui.events.ActionEvent ev) {

		if ( ev.getSource() == list )
		{
			// call on the action
			int i = list.getSelectedIndex();
			switch( actions[i] )
			{
				// sort order
				case 0: 
					String[] choices = AppResources.getList( "rw.msg.sr.ob" );
            
					new ChoiceForm( AppResources.getMessage("rw.msg.pf.ob"),
								    "pf.sr.ob",
								    AppResources.getMessage("rw.msg.pf.mn"),
								    choices
						).show();
					break;
			
				// alternate rows colors - highlight rows with different colors
				case 1: 
					// Assumes items[1] is the alternate rows entry. The toggled state is stored in
					// pf.ls.ar, which DatabaseListRenderer reads for every row.
					SettingsItem item = (SettingsItem)items[1];
					boolean expanded = true;
					if ( item.isExpanded() ) expanded = false;
					item.setExpanded(expanded);
					AppResources.setBoolean("pf.ls.ar", expanded);
					break;
					
			}
			
			// call this after the action
			super.actionPerformed(ev);
		}
		        
		// APPLY PREFS
		if (ev.getCommand() == backCommand ) 
        {
             // save all changes if any applied
			 AppResources.savePrefs(); 
			
		   	 // refresh the parent
			 parent.showBack();
		}
	}
	
	
}
