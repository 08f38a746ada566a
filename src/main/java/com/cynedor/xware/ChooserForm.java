/*
 * Shows a dialog of buttons for database operations and records which button closed it. Each
 * button's handler stores a code in choice and disposes the dialog: connect 1, import 2, list 3,
 * export 4, while cancel keeps the initial -1. Callers read the result through getChoice once the
 * dialog has closed. The import button is laid out only when not running on Windows.
 */
package com.cynedor.xware;

import com.codename1.ui.Button;
import com.codename1.ui.layouts.GridBagConstraints;
import com.cynedor.ui.BaseButton;
import com.cynedor.ui.ThemedDialog;
import com.cynedor.ui.WrappingLabel;

/** Allows the user to pick the database operation they want to perform.
 *  <p>
 *  Offers connect, import (not on Windows), list and export buttons plus a
 *  cancel button.  The dialog closes on any of them and the picked option
 *  is available from {@link #getChoice()}, or -1 if cancelled.
 */
public class ChooserForm extends ThemedDialog implements com.codename1.ui.events.ActionListener {

	private Button listButton;
	private Button importButton;
	private Button cancelButton;
	/**
	 * Starts at -1 and keeps that value unless a non-cancel button is pressed.
	 */
	private int choice;
	private Button connectButton;
	private Button exportButton;

	/** Construct the chooser dialog
	 */
	public ChooserForm()  {
		super(AppResources.getMessage("rw.msg.ch.tit"));
		setName("ChooserForm");
		
		// Focus does not wrap from the last button back to the first.
		setCyclicFocus(false);
		com.codename1.ui.layouts.GridBagLayout layout=new com.codename1.ui.layouts.GridBagLayout();
		GridBagConstraints gbc=new GridBagConstraints();
		setLayout(layout);
		
		WrappingLabel itsLabel=new WrappingLabel(AppResources.getMessage("rw.msg.ch.itr"));
		itsLabel.setRows(3);
		itsLabel.setSingleLineTextArea(false);
		itsLabel.setFocusable(false);
		com.codename1.ui.plaf.Style s=itsLabel.getUnselectedStyle();
		// Both styles take the colour foregroundFor gives for the unselected style, and the
		// selected style drops its border and copies the background, so the label looks unchanged
		// when selected.
		s.setFgColor(foregroundFor(s));
		com.codename1.ui.plaf.Style focus=itsLabel.getSelectedStyle();
		focus.setFgColor(foregroundFor(s));
		focus.setBorder(null);
		focus.setBgColor(s.getBgColor());

		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.gridx=0;
		gbc.gridy=0;
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		gbc.gridheight=1;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.weightx=0.1;
		gbc.weighty=0.0;
		gbc.insets=new com.codename1.ui.layouts.Insets(10,10,0,10);
		layout.setConstraints(itsLabel,gbc);
		
		addComponent(itsLabel);
		
		connectButton=new BaseButton(AppResources.getMessage("rw.msg.ch.co"),AppResources.getResource("xw_db_conn.png"));
		connectButton.addActionListener(this);
		
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.gridx=0;
		gbc.gridy=1;
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		gbc.gridheight=1;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.weightx=0.0;
		gbc.weighty=0.0;
		gbc.insets=new com.codename1.ui.layouts.Insets(0,20,0,20);
		layout.setConstraints(connectButton,gbc);
		addComponent(connectButton);
		
		// row tracks the next grid row so the rows stay contiguous: off Windows, import, list,
		// export and cancel take rows 2 to 5; on Windows import is skipped and list, export and
		// cancel take rows 2 to 4.
		int row=1;
		importButton=new BaseButton(AppResources.getMessage("rw.msg.ch.im"),AppResources.getResource("xw_db_imp.png"));
		// The listener is attached on every platform, but on Windows the button is never added to
		// the dialog.
		importButton.addActionListener(this);
		if(!Platform.isWindows()) {
			row++;
			gbc.anchor=GridBagConstraints.NORTHWEST;
			gbc.gridx=0;
			gbc.gridy=row;
			gbc.gridwidth=GridBagConstraints.REMAINDER;
			gbc.gridheight=1;
			gbc.fill=GridBagConstraints.HORIZONTAL;
			gbc.weightx=0.0;
			gbc.weighty=0.0;
			gbc.insets=new com.codename1.ui.layouts.Insets(10,20,0,20);
			layout.setConstraints(importButton,gbc);
			addComponent(importButton);
		}
		
		listButton=new BaseButton(AppResources.getMessage("rw.msg.ch.ls"),AppResources.getResource("xw_db_list.png"));
		listButton.addActionListener(this);
		row++;
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.gridx=0;
		gbc.gridy=row;
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		gbc.gridheight=1;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.weightx=0.0;
		gbc.weighty=0.0;
		gbc.insets=new com.codename1.ui.layouts.Insets(10,20,0,20);
		layout.setConstraints(listButton,gbc);
		addComponent(listButton);
		
		exportButton=new BaseButton(AppResources.getMessage("rw.msg.ch.ex"),AppResources.getResource("xw_db_exp.png"));
		exportButton.addActionListener(this);
		row++;
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.gridx=0;
		gbc.gridy=row;
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		gbc.gridheight=1;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.weightx=0.0;
		gbc.weighty=0.0;
		gbc.insets=new com.codename1.ui.layouts.Insets(10,20,0,20);
		layout.setConstraints(exportButton,gbc);
		addComponent(exportButton);
		
		cancelButton=new BaseButton(AppResources.getMessage("cancel"),AppResources.getResource("xw_cancel.png"));
		cancelButton.addActionListener(this);
		row++;
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.gridx=0;
		gbc.gridy=row;
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		gbc.gridheight=1;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.weightx=0.0;
		gbc.weighty=0.0;
		gbc.insets=new com.codename1.ui.layouts.Insets(10,20,15,20);
		layout.setConstraints(cancelButton,gbc);
		addComponent(cancelButton);
		
		
		// Set after layout so that cancel, which never assigns choice, reports -1.
		choice=-1;

	}
	
	
	@Override
	public void actionPerformed(com.codename1.ui.events.ActionEvent event) {
		// Buttons are matched by identity; cancel only disposes and leaves choice as it was.
		com.codename1.ui.Component source=(com.codename1.ui.Component)event.getSource();
		if(source==this.connectButton) {
				choice=1;
				dispose();
		} else if(source==this.importButton) {
				choice=2;
				dispose();
		} else if(source==this.listButton) {
				choice=3;
				dispose();
		} else if(source==this.exportButton) {
				choice=4;
				dispose();
		} else if(source==this.cancelButton) {
			dispose();
		}
	}

	
	/**
	 * The picked option.
	 */
	public int getChoice() {
		// Meant to be read after the dialog is disposed; -1 means cancel or that no button was
		// pressed.
		return choice;
	}

}
