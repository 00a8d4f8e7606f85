/*
 * Parses a string resource as a boolean to tell release builds apart; only "true", in any letter
 * case, gives true.
 */
package de.renmezo.seventv.ui;

import android.content.Context;

import de.obvovan.myvideo.R;

public class BuildUtils {
	public static boolean isReleaseBuild(Context context) {
		return Boolean.parseBoolean(context.getResources().getString(R.string.is_release_version));
	}
}
