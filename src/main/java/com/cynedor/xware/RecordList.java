/*
 * Exposes a list of MediaItems with alphabetical-index support: getSectionKeys gives each distinct
 * upper-cased label once, in list order, and indexOfSection returns the first item with that
 * label.
 */
package com.cynedor.xware;

import java.util.Vector;

public class RecordList extends com.codename1.ui.list.DefaultListModel {
	
	protected Vector items;
	
	public RecordList() {
		super(new Vector());
	}

	public String[] getSectionKeys() {
		int size = getSize();
		MediaItem item;
		String key;
		Vector list = new Vector(26);
		
		for (int i = 0; i < size; i++) {
			item = (MediaItem) getItemAt(i);
			key = item.getLabel().toUpperCase();
			if (key.equals(""))
				key = "[]"; // blank labels are listed as []
			if (!list.contains(key)) 
				list.addElement(key);
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	public int indexOfSection(String section) {
		int size = getSize();
		MediaItem item;
		
		if (section.equals("[]"))
			section = ""; // [] stands for blank labels
		
		for (int i = 0; i < size; i++) {
			item = (MediaItem) getItemAt(i);
			
			// Labels are upper-cased before comparing, so the section key must be upper case; for
			// "z" nothing matches and -1 is returned.
			if (section.equals(item.getLabel().toUpperCase()))
				return i;
		}
		return -1;
	}
	
	public void reset() {
	}
	
}
