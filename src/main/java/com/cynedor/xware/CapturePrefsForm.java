package com.cynedor.xware;

import com.cynedor.ui.SettingsForm;

/** The Capture Preferences form.
 * <p>
 * Allows user to adjust settings associated with the "CaptureForm": whether the
 * captured list is kept and whether duplicates are allowed.
 */
public class CapturePrefsForm extends SettingsForm implements com.codename1.ui.events.ActionListener {


	/** Construct the capture preferences form
	 * 
	 */
	public CapturePrefsForm() {
		super(AppResources.getMessage("rw.msg.pf.ct"),AppResources.getMessage("rw.msg.pf.cn"));
		String baseCls="CapturePrefsForm";
		setName(baseCls);
		
		// Item 0 is stored under pf.ca.ap (keep the list); item 1 is stored under pf.ca.du (allow
		// duplicates).
		items=new Object[] {
				new SettingsItem(2,
						AppResources.getMessage("rw.msg.pf.c1"),
						AppResources.getMessage("rw.msg.pf.cd1"),
						AppResources.getBoolean("pf.ca.ap", true)),
				new SettingsItem(2,
						AppResources.getMessage("rw.msg.pf.c2"),
						AppResources.getMessage("rw.msg.pf.cd2"),
						AppResources.getBoolean("pf.ca.du", true))
		};
		// This maps a list row index to the case below: row 0 is item 0 and row 1 is item 1.
		actions=new int[2];
		actions[0]=0;
		actions[1]=1;
		
		this.setItems(items);
		
	}
	
	@Override
	public void actionPerformed(com.codename1.ui.events.ActionEvent event) {
		SettingsItem item;
		boolean state;
		
		if(event.getSource()==this.list) {
			int index=list.getSelectedIndex();
			switch(actions[index]) {
			case 0:
				item=(SettingsItem)items[0];
				// Each tap flips the item and stores the new value at once, but it reaches storage
				// only when savePrefs runs below.
				state=item.isExpanded()?false:true;
				item.setExpanded(state);
				AppResources.setBoolean("pf.ca.ap",state);
				break;
			case 1:
				item=(SettingsItem)items[1];
				state=item.isExpanded()?false:true;
				item.setExpanded(state);
				AppResources.setBoolean("pf.ca.du",state);
				break;
			}
			
			super.actionPerformed(event);
			
		}
		// Preferences are saved only when this back command event arrives.
		if(event.getCommand()==backCommand) {
			AppResources.savePrefs();
			parent.showBack();
		}

	}
}
