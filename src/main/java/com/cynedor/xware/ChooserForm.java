package com.cynedor.xware;

import com.codename1.q.d_2;
import com.cynedor.ui.BaseForm;
import com.cynedor.ui.ThemedDialog;
import com.cynedor.ui.WrappingLabel;

/** Allows the user to pick the database operation they want to perform.
 *  <p>
 *  Offers connect, import (not on Windows), list and export buttons plus a
 *  cancel button.  The dialog closes on any of them and the picked option
 *  is available from {@link #applyStyle()}, or -1 if cancelled.
 */
public class ChooserForm extends ThemedDialog implements com.codename1.q.b.b {

	private d_2 listButton;
	private d_2 importButton;
	private d_2 cancelButton;
	/**
	 * 1 is connect, 2 is import, 3 is list and 4 is export; -1 means no option was picked.
	 */
	private int choice;
	private d_2 connectButton;
	private d_2 exportButton;

	/** Construct the chooser dialog
	 */
	public ChooserForm()  {
		super(AppResources.getMessage("rw.msg.ch.tit"));
		f("ChooserForm");
		
		F(false);
		com.codename1.q.e.e layout=new com.codename1.q.e.e();
		com.codename1.q.e.d gbc=new com.codename1.q.e.d();
		a(layout);
		
		WrappingLabel itsLabel=new WrappingLabel(AppResources.getMessage("rw.msg.ch.itr"));
		itsLabel.v(3);
		itsLabel.g(false);
		itsLabel.u(false);
		com.codename1.q.g.f s=itsLabel.aY();
		s.e(foregroundFor(s));
		com.codename1.q.g.f focus=itsLabel.bb();
		focus.e(foregroundFor(s));
		focus.a((com.codename1.q.g.a)null);
		focus.a(s.c());

		gbc.g=18;
		gbc.a=0;
		gbc.b=0;
		gbc.c=0;
		gbc.d=1;
		gbc.h=2;
		gbc.e=0.1;
		gbc.f=0.0;
		gbc.i=new com.codename1.q.e.h(10,10,0,10);
		layout.a(itsLabel,gbc);
		
		a(itsLabel);
		
		connectButton=new BaseForm(AppResources.getMessage("rw.msg.ch.co"),AppResources.getResource("xw_db_conn.png"));
		connectButton.a(this);
		
		gbc.g=18;
		gbc.a=0;
		gbc.b=1;
		gbc.c=0;
		gbc.d=1;
		gbc.h=2;
		gbc.e=0.0;
		gbc.f=0.0;
		gbc.i=new com.codename1.q.e.h(0,20,0,20);
		layout.a(connectButton,gbc);
		a(connectButton);
		
		// The row counts up so the buttons below import close the gap when import is left out. On
		// Windows, list, export and cancel take rows 2 to 4; elsewhere they take rows 3 to 5.
		int row=1;
		// The import button is built and given a listener even on Windows, but it is only added
		// off Windows, so it cannot be picked there.
		importButton=new BaseForm(AppResources.getMessage("rw.msg.ch.im"),AppResources.getResource("xw_db_imp.png"));
		importButton.a(this);
		if(!Platform.isWindows()) {
			row++;
			gbc.g=18;
			gbc.a=0;
			gbc.b=row;
			gbc.c=0;
			gbc.d=1;
			gbc.h=2;
			gbc.e=0.0;
			gbc.f=0.0;
			gbc.i=new com.codename1.q.e.h(10,20,0,20);
			layout.a(importButton,gbc);
			a(importButton);
		}
		
		listButton=new BaseForm(AppResources.getMessage("rw.msg.ch.ls"),AppResources.getResource("xw_db_list.png"));
		listButton.a(this);
		row++;
		gbc.g=18;
		gbc.a=0;
		gbc.b=row;
		gbc.c=0;
		gbc.d=1;
		gbc.h=2;
		gbc.e=0.0;
		gbc.f=0.0;
		gbc.i=new com.codename1.q.e.h(10,20,0,20);
		layout.a(listButton,gbc);
		a(listButton);
		
		exportButton=new BaseForm(AppResources.getMessage("rw.msg.ch.ex"),AppResources.getResource("xw_db_exp.png"));
		exportButton.a(this);
		row++;
		gbc.g=18;
		gbc.a=0;
		gbc.b=row;
		gbc.c=0;
		gbc.d=1;
		gbc.h=2;
		gbc.e=0.0;
		gbc.f=0.0;
		gbc.i=new com.codename1.q.e.h(10,20,0,20);
		layout.a(exportButton,gbc);
		a(exportButton);
		
		cancelButton=new BaseForm(AppResources.getMessage("cancel"),AppResources.getResource("xw_cancel.png"));
		cancelButton.a(this);
		row++;
		gbc.g=18;
		gbc.a=0;
		gbc.b=row;
		gbc.c=0;
		gbc.d=1;
		gbc.h=2;
		gbc.e=0.0;
		gbc.f=0.0;
		gbc.i=new com.codename1.q.e.h(10,20,15,20);
		layout.a(cancelButton,gbc);
		a(cancelButton);
		
		
		// Set after building, so a dialog closed without choosing an option reports -1.
		choice=-1;

	}
	
	
	@Override
	public void a(com.codename1.q.b.a event) {
		com.codename1.q.l source=(com.codename1.q.l)event.e();
		if(source==this.connectButton) {
				choice=1;
				ce();
		} else if(source==this.importButton) {
				choice=2;
				ce();
		} else if(source==this.listButton) {
				choice=3;
				ce();
		} else if(source==this.exportButton) {
				choice=4;
				ce();
		} else if(source==this.cancelButton) {
			// Cancel does not touch choice, so it stays -1 unless this instance already recorded a
			// pick.
			ce();
		}
	}

	
	/**
	 * Despite its name, this returns the picked option.
	 */
	public int applyStyle() {
		return choice;
	}

}
