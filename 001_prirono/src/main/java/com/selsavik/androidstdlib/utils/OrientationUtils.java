/*
 * Reports whether the current resource configuration is landscape; square or undefined orientation
 * counts as not landscape.
 */
package com.selsavik.androidstdlib.utils;

import android.content.Context;
import android.content.res.Configuration;

public class OrientationUtils {

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
