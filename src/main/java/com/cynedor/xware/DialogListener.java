package com.cynedor.xware;

import com.codename1.ui.events.ActionEvent;

/**
 * Interface for receiving notification of events from a popup dialog.
 *
 */
public interface DialogListener {
	
	/**
	 * Dispatch an event for the dialog
	 * 
	 * @param event The event that occurred
	 */
	void onDialogEvent(ActionEvent event);

}
