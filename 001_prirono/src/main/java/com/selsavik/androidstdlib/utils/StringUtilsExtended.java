package com.selsavik.androidstdlib.utils;

import android.text.TextUtils;

public class StringUtilsExtended {

	/**
	 * @return true if any of the given texts is null or empty
	 */
	public static boolean isNullOrEmpty(String... texts) {
		// An empty argument list returns false.
		for (String text : texts) {
			if (TextUtils.isEmpty(text)) {
				return true;
			}
		}
		return false;
	}

	public static String join(String delimiter, String[] parts) {
		return TextUtils.join(delimiter, parts);
	}
}
