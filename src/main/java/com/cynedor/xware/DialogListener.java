package com.cynedor.xware;

import com.codename1.q.b.a;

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
	void onDialogEvent(a event);

}
