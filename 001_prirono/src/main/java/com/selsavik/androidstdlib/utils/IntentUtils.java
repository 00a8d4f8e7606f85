package com.selsavik.androidstdlib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtils {

	/**
	 * @return an intent that opens the store page of the given context's app
	 */
	public static Intent createPlayStoreIntent(Context context) {
		// Needs a store app to handle the market scheme, else starting it throws
		// ActivityNotFoundException.
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
	}
}
