/*
 * Shows two search settings rows and maps each selected row through actions to a handler: row 0
 * opens a ChoiceForm bound to the "pf.sr.sb" key, and row 1 flips its own expanded state into
 * "pf.sr.dk". The back command saves preferences and returns to parent.
 */
package com.cynedor.xware;

import com.cynedor.ui.ChoiceForm;
import com.cynedor.ui.SettingsForm;

/**
 * <code>Form</code> allowing specification of Search preferences.
 * 
 */
public class SearchPrefsForm extends SettingsForm implements com.codename1.ui.events.ActionListener {

	/**
	 * Constructor.
	 */
	public SearchPrefsForm() {
		super(AppResources.getMessage("rw.msg.pf.st"), AppResources.getMessage("rw.msg.pf.sn")); //$NON-NLS-1$ //$NON-NLS-2$
		setName("SearchPrefsFormForm");

		// The second item starts from the stored "pf.sr.dk" value, defaulting to true, so its
		// shown state matches the key that case 1 toggles.
		items = new Object[] {
			new SettingsItem(1, AppResources.getMessage("rw.msg.pf.s1"), AppResources.getMessage("rw.msg.pf.sd1")), //$NON-NLS-1$ //$NON-NLS-2$
			new SettingsItem(2, AppResources.getMessage("rw.msg.pf.s2"), AppResources.getMessage("rw.msg.pf.sd2"), AppResources.getBoolean("pf.sr.dk", true)) }; //$NON-NLS-1$ //$NON-NLS-2$

		// Row 0 chooses the breadcrumb setting, row 1 toggles the distinct option
		actions = new int[2];
		actions[0] = 0;
		actions[1] = 1;
		setItems(items);
	}

	@Override
	public void actionPerformed(com.codename1.ui.events.ActionEvent event) {
		if (event.getSource() == list) {
			int item = list.getSelectedIndex();
			switch (actions[item]) {
				case 0:
					String[] crumbSettings = AppResources.getList("rw.msg.sr.sb"); //$NON-NLS-1$
					new ChoiceForm(AppResources.getMessage("rw.msg.pf.sb"), "pf.sr.sb", AppResources.getMessage("rw.msg.pf.scn"), crumbSettings).show(); //$NON-NLS-1$ //$NON-NLS-2$
					break;
				case 1:
					SettingsItem currentItem = (SettingsItem) items[1];
					// An expanded item becomes collapsed and false is stored; the value reaches
					// storage only when back calls savePrefs.
					boolean dk = !currentItem.isExpanded();
					currentItem.setExpanded(dk);
					AppResources.setBoolean("pf.sr.dk", dk); //$NON-NLS-1$
					break;
			}
			super.actionPerformed(event);
		}
		// This is checked even when the list branch ran, since a single event can match either
		// test.
		if (event.getCommand() == backCommand) {
			AppResources.savePrefs();
			parent.showBack();
		}
	}
}
