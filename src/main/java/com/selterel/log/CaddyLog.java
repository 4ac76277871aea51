/*
 * Static wrappers over android.util.Log, one pair per level (with and without a Throwable), each
 * of which writes only when the caller passes isLoggable as true.
 */
package com.selterel.log;

import android.util.Log;

public final class CaddyLog {

	private static final boolean DEBUGABLE = true;

	/**
	 * Private so the class is used only through its static methods.
	 */
	private CaddyLog() {

	}

	/**
	 * When isLoggable is false the call does nothing, so callers can pass their own flag to
	 * silence output.
	 */
	public static void d(String TAG, String msg, boolean isLoggable) {

		if (isLoggable) {
			Log.d(TAG, msg);
		}
	}

	public static void d(String TAG, String msg, Throwable thr,
			boolean isLoggable) {

		if (isLoggable) {
			Log.d(TAG, msg, thr);
		}
	}

	public static void e(String TAG, String msg, boolean isLoggable) {

		if (isLoggable) {
			Log.e(TAG, msg);
		}
	}

	public static void e(String TAG, String msg, Throwable thr,
			boolean isLoggable) {

		if (isLoggable) {
			Log.e(TAG, msg, thr);
		}
	}

	public static void i(String TAG, String msg, boolean isLoggable) {

		if (isLoggable) {
			Log.i(TAG, msg);
		}
	}

	public static void i(String TAG, String msg, Throwable thr,
			boolean isLoggable) {

		if (isLoggable) {
			Log.i(TAG, msg, thr);
		}
	}

	public static void v(String TAG, String msg, boolean isLoggable) {

		if (isLoggable) {
			Log.v(TAG, msg);
		}
	}

	public static void v(String TAG, String msg, Throwable thr,
			boolean isLoggable) {

		if (isLoggable) {
			Log.v(TAG, msg, thr);
		}
	}

	public static void w(String TAG, String msg, boolean isLoggable) {

		if (isLoggable) {
			Log.w(TAG, msg);
		}
	}

	public static void w(String TAG, String msg, Throwable thr,
			boolean isLoggable) {

		if (isLoggable) {
			Log.w(TAG, msg, thr);
		}
	}

}
