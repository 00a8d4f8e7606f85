/*
 * Callers across the library route messages here. level is a public static switch that starts at
 * OFF, so no output appears until something sets it to ON.
 */
package de.b.a.log;

import android.util.Log;

import de.peltezo.ActivationState;

/**
 * Writes to logcat only while level is ActivationState.ON.
 */
public class Logger {
	
	public static ActivationState level = ActivationState.OFF;

	public static void debug(String tag, String message) {
		if (level == ActivationState.ON) Log.d(tag, message);

	}

	public static void error(String tag, String message) {
		if (level == ActivationState.ON) Log.e(tag, message);
	}

	public static void info(String tag, String message) {
		if (level == ActivationState.ON) Log.i(tag, message);
	}
}
