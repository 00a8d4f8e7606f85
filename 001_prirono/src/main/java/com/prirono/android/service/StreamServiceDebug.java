/*
 * Variant of the stream service whose logger sends every message to logcat at debug level instead
 * of discarding it.
 */
package com.prirono.android.service;

import android.util.Log;

import prirono.platform.android.Logger;

public class StreamServiceDebug extends StreamService {
	private static final Logger logcatLogger = new Logger() {
		@Override
		public void log(String tag, String logText) {
			Log.d(tag, logText);
		}
	};

	@Override
	protected Logger getLogger() {
		return logcatLogger;
	}
}
