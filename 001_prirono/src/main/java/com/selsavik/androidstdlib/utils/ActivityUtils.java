package com.selsavik.androidstdlib.utils;

import android.app.Activity;

public class ActivityUtils {

	/**
	 * @return true if the activity is neither finishing nor destroyed
	 */
	public static boolean isAlive(Activity activity) {
		// A null activity counts as not alive. isDestroyed exists from API 17.
		return activity != null && !activity.isFinishing() && !activity.isDestroyed();
	}
}
