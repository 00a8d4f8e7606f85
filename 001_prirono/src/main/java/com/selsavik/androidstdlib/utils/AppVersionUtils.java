package com.selsavik.androidstdlib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppVersionUtils {

	/**
	 * @return the version name of the given context's app, or null if it can not be read
	 */
	public static String getVersionName(Context context) {
		try {
			// Flags 0 fetch only the basic package info, which already holds versionName.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			DebugingUtils.e("AppVersionUtils", "No package info", e);
			return null;
		}
	}
}
