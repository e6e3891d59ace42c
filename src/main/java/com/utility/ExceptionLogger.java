package com.utility;

import android.util.Log;

/**
 * Logs caught exceptions in one place.
 */
public final class ExceptionLogger {
	private static final String TAG = "PicMix";

	private ExceptionLogger() {
	}

	public static void log(Throwable t) {
		Log.e(TAG, String.valueOf(t), t);
	}
}
