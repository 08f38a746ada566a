/*
 * Static holder for two Codename One resource bundles and a two-layer preferences store.
 * setResources must run before any message or image lookup, and setPrefsKey plus setResources must
 * run before loadPrefs, which must run before any preference getter or setter. Preference getters
 * check runtime overrides first, then the "Prefs" defaults bundle, then the caller's default.
 * Setters change only the in-memory overrides until savePrefs writes the whole table to Storage.
 * String arrays are kept as one comma-joined string, which the list helpers split and rebuild.
 */
package com.cynedor.xware;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;

// Wrapper for retrieving app resources, including
// strings, images and preferences
public class AppResources {
	private static com.codename1.ui.util.Resources resources;
	private static com.codename1.ui.util.Resources secondaryResources;
	private static Hashtable defaults;
	// values set at runtime, saved to storage under prefsKey
	private static Hashtable overrides;
	private static Hashtable messages;
	private static Hashtable xwMessages;
	private static String prefsKey;
	
	public static void setResources(com.codename1.ui.util.Resources resources, com.codename1.ui.util.Resources secondaryResources) {
		AppResources.resources = resources;
		AppResources.secondaryResources = secondaryResources;
		// Both message tables are the English "Msg" bundles, one from each resource set.
		AppResources.messages = resources.getL10N("Msg", "en");
		AppResources.xwMessages = secondaryResources.getL10N("Msg", "en");
	}
	
	public static void loadPrefs() {
		// Each call replaces overrides with a fresh table, so values set but not saved are lost;
		// if nothing is stored under prefsKey or the stored object reads back null, overrides stay
		// empty.
		defaults = resources.getL10N("Prefs", "en");
		overrides = new Hashtable();
		com.codename1.io.Storage prefs = com.codename1.io.Storage.getInstance();
		if (prefs != null && prefs.exists(prefsKey)) {
			Hashtable h = (Hashtable)prefs.readObject(prefsKey);
			if (h != null)
				overrides = h;
		}
		
	}
	
	public static void savePrefs() {
		com.codename1.io.Storage prefs = com.codename1.io.Storage.getInstance();
		if (prefs != null)
			prefs.writeObject(prefsKey, overrides);
	}
	
	public static void setPrefsKey(String key) {
		prefsKey = key;
	}
	
	// string value from local or shared resource
	public static String getMessage(String key) {
		// Message keys use a dot prefix ("xw.") while image keys use an underscore ("xw_"); a
		// missing key returns null.
		return key.startsWith("xw.") ? (String)xwMessages.get(key) : (String)messages.get(key);
	}
	
	/**
	 * Only the first "{0}" is replaced, e.g. "Saved {0} of {0}" with "3" gives "Saved 3 of {0}";
	 * lookups use only the primary messages, and a missing key makes indexOf throw
	 * NullPointerException.
	 */
	public static String formatMessage(String key, String param1) {
		String s = (String)messages.get(key);
		int i = s.indexOf("{0}");
		if (i != -1)
			s = s.substring(0, i) + param1 + s.substring(i+3);
		return s;
	}
	
	public static String formatMessage(String key, int param1) {
		String s = (String)messages.get(key);
		int i = s.indexOf("{0}");
		if (i != -1)
			s = s.substring(0, i) + param1 + s.substring(i+3);
		return s;
	}
	
	public static String formatMessage(String key, String param1, String param2) {
		String s = (String)messages.get(key);
		int i = s.indexOf("{0}");
		if (i != -1)
			s = s.substring(0, i) + param1 + s.substring(i+3);
		// "{1}" is searched after param1 is inserted, so a "{1}" inside param1 itself would be the
		// one replaced.
		i = s.indexOf("{1}");
		if (i != -1)
			s = s.substring(0, i) + param2 + s.substring(i+3);
		return s;
	}
	
	// xw_ keys come from the shared resources
	public static com.codename1.ui.Image getResource(String key) {
		return key.startsWith("xw_") ? secondaryResources.getImage(key) : resources.getImage(key);
	}
	
	// comma-delimited message string
	public static String[] getList(String key) {
		return getList(key, false);
	}
	
	public static String[] getList(String key, boolean ignoreCase) {
		String s = (String)messages.get(key);
		// With ignoreCase the whole string is lowercased before splitting, so every returned entry
		// is lowercase.
		List list = com.codename1.util.StringUtil.tokenize(ignoreCase ? s.toLowerCase() : s, ',');
		return (String[])list.toArray(new String[list.size()]);
	}
	
	/**
	 * Returns null when the key has no data; on an IOException the bytes read so far are still
	 * returned, decoded with the platform default charset.
	 */
	public static String readText(String key) {
		InputStream is = resources.getData(key);
		if (is == null)
			return null;
		
		byte[] buf = new byte[256];
		int count;
		// the bytes are decoded together, so a character split between two reads stays whole
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		try {
			while ((count = is.read(buf)) != -1)
				bytes.write(buf, 0, count);
		} catch (IOException e) {
			AppLog.logException(e);
		}
		return new String(bytes.toByteArray());
	}
	
	public static InputStream openStream(String key) {
		return resources.getData(key);
	}
	
	// stored value overrides the default from resources
	public static boolean getBoolean(String key, boolean defaultValue) {
		// The override must be a Boolean, as setBoolean stores; the default text is parsed only
		// when no override exists.
		Boolean value = (Boolean)overrides.get(key);
		if (value != null)
			defaultValue = value.booleanValue();
		else {
			String s = (String)defaults.get(key);
			if (s != null)
				defaultValue = Boolean.parseBoolean(s);
		}
		return defaultValue;
	}
	
	public static void setBoolean(String key, boolean value) {
		overrides.put(key, new Boolean(value));
	}
	
	public static int getInt(String key, int defaultValue) {
		Integer value = (Integer)overrides.get(key);
		if (value != null)
			defaultValue = value.intValue();
		else {
			// platform-specific default first
			String s = (String)defaults.get(Platform.prefixPlatform(key));
			if (s != null)
				defaultValue = Integer.parseInt(s);
			else {
				s = (String)defaults.get(key);
				if (s != null)
					defaultValue = Integer.parseInt(s);
			}
		}
		return defaultValue;
	}
	
	public static void setInt(String key, int value) {
		overrides.put(key, new Integer(value));
	}
	
	public static String getString(String key, String defaultValue) {
		String value = (String)overrides.get(key);
		if (value == null)
			value = (String)defaults.get(key);
		return (value != null) ? value : defaultValue;
	}
	
	public static void setString(String key, String value) {
		overrides.put(key, value);
	}
	
	public static String[] getStringArray(String key, String[] defaultValue) {
		String value = (String)overrides.get(key);
		if (value == null)
			value = (String)defaults.get(key);
		if (value != null) {
			List list = com.codename1.util.StringUtil.tokenize(value, ',');
			return (String[])list.toArray(new String[list.size()]);
		}
		else
			return defaultValue;
	}
	
	public static void setStringArray(String key, String[] value) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length; ++i)
			sb.append(value[i]).append(",");
		// Drops the trailing comma, e.g. {"a","b"} builds "a,b," and stores "a,b"; an empty array
		// would make setLength(-1) throw, so value must have at least one entry.
		sb.setLength(sb.length()-1);
		overrides.put(key, sb.toString());
	}
	
	public static void remove(String key) {
		overrides.remove(key);
	}
	
	public static void addToList(String key, String value) {
		String[] values = getStringArray(key, null);
		if (values == null || values.length == 0)
			setStringArray(key, new String[] {value});
		else {
			// Duplicates are ignored; a new value is appended at the end.
			for (int i = 0; i < values.length; ++i)
				if (values[i].equals(value))
					return;
			String[] newValues = new String[values.length+1];
			int i = 0;
			for (; i < values.length; ++i)
				newValues[i] = values[i];
			newValues[i] = value;
			setStringArray(key, newValues);
		}
	}
	
	public static void removeFromList(String key, String value) {
		String[] values = getStringArray(key, null);
		if (values == null || values.length == 0)
			return;
		// Finds the first match; if none exists the stored list is left unchanged.
		int i = 0;
		for (; i < values.length; ++i)
			if (values[i].equals(value))
				break;
		if (i < values.length) {
			String[] newValues = new String[values.length-1];
			int j = 0;
			// copy all values, skipping the first match
			for (i = 0; i < values.length - 1; ++j, ++i) {
				if (j == i) {
					if (values[j].equals(value))
						j = j+1;
				} 
				newValues[i] = values[j];
			}
			
			// Removing the last entry deletes the override key, so the getter falls back to the
			// resource default again.
			if (newValues.length > 0)
				setStringArray(key, newValues);
			else
				remove(key);
		}
	}
}
