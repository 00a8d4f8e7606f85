/*
 * Thin wrappers around the data-downloading library's isOnline; both negative forms return the
 * same value, its opposite.
 */
package com.selsavik.androidstdlib.utils;

import android.content.Context;

public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		return net.selsavik.android.lib.datadownloading.utils.NetworkUtils.isOnline(context);
	}

	public static boolean isNetworkUnavailable(Context context) {
		return !isNetworkAvailable(context);
	}

	public static boolean isOffline(Context context) {
		return !isNetworkAvailable(context);
	}
}
