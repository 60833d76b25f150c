/*
 * Sends messages to the Android log under one fixed tag, at verbose, debug, info, warning or error
 * level.
 */
package com.dalnovan.common.utils;

import android.util.Log;

public class Logger {

	private static final String TAG = "PlankTone";

	public static void log(String msg) {
		// String.valueOf turns a null message into the text "null", so a null never reaches the
		// log call.
		Log.v(TAG, String.valueOf(msg));
	}

	public static void logDebug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void logInfo(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void logWarning(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void logException(String msg, Throwable t) {
		Log.e(TAG, String.valueOf(msg), t);
	}
}
