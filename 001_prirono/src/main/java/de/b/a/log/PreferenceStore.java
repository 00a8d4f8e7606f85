/*
 * Static wrapper around one private SharedPreferences file shared by the whole library. Every
 * getter and setter first initialises it lazily, and setters commit synchronously.
 */
package de.b.a.log;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
	/**
	 * Filled from the first context passed in and reused for all later calls.
	 */
	private static SharedPreferences prefs;

	private static void initPrefs(Context c) {
		if (prefs == null) {
			prefs = c.getSharedPreferences("PELTEZO_DATA", Context.MODE_PRIVATE);
		}
	}

	public static void setString(Context c, String key, String value) {
		initPrefs(c);
		prefs.edit().putString(key, value).commit();
	}

	public static void setLong(Context c, String key, long value) {
		initPrefs(c);
		prefs.edit().putLong(key, value).commit();
	}

	public static void setBoolean(Context c, String key, boolean value) {
		initPrefs(c);
		prefs.edit().putBoolean(key, value).commit();
	}

	public static String getString(Context c, String key) {
		initPrefs(c);
		// Missing keys read as an empty string here, 0 for longs and false for booleans.
		return prefs.getString(key, "");
	}

	public static long getLong(Context c, String key) {
		initPrefs(c);
		return prefs.getLong(key, 0);
	}

	public static boolean getBoolean(Context c, String key) {
		initPrefs(c);
		return prefs.getBoolean(key, false);
	}

	/**
	 * Removes only the app, sample and participant keys; timers such as doNotAskUntil survive.
	 */
	public static void clearSession(Context c) {
		initPrefs(c);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("appIdentifier");
		editor.remove("sampleIdentifier");
		editor.remove("participant");
		editor.commit();
	}

}
