package com.syriren.core.logging;

import android.util.Log;

/**
 *
 * This is a basic wrapper to handle logging, log level will be local to this class unless reference to the system preference included.
 * General meaning of log levels are:
 * - Verbose (v)
 * Highly granular, meaningful explanations of what's going on.
 * - Debug (d)
 * Less descriptive, but useful to locating individual issues when they happen
 * - Information (i)
 * Describe a group of steps, not individual steps. Like loging in and out of a session, turning something on or off, etc.
 * - Warning (w)
 * Unexpected conditions that developers cannot rectify, like bad responses from APIs
 * - *Error*(e)
 * Actual errors that developers can fix; these show up loud and clear when you're working on actively developing the app.
 *
 */
public class ALog {

	/**
	 * Shared tags for callers; this class never uses them itself.
	 */
	public static final String TAG_WIFI = "WIFI";
	public static final String TAG_SETUP = "WIFISetup";
	private static boolean logEnabled = false;							// disabled until enableLogging() is called

	/**
	 * One process-wide switch covering every tag, also flipped by LoggingManager.
	 */
	private static void setLoggingEnabled(boolean enable) {
		logEnabled = enable;
	}

	public static void enableLogging() {
		setLoggingEnabled(true);
	}

	public static void disableLogging() {
		setLoggingEnabled(false);
	}

	public static boolean isLoggingEnabled() {
		return logEnabled;
	}


	/**
	 * Method for debug logging
	 * @param TAG
	 * @param msg
	 */
	public static void d(String TAG, String msg) {
		// Each method checks the flag first, so nothing reaches android.util.Log while logging is
		// off.
		if(logEnabled) {
			// The buffer only copies msg; a null msg is appended as the text "null".
			StringBuffer sb = new StringBuffer();
			sb.append(msg);
			Log.d(TAG, sb.toString());
		}
	}


	/**
	 * Method for error logging
	 * @param TAG
	 * @param msg
	 */
	public static void e(String TAG, String msg) {
		if(logEnabled) {
			StringBuffer sb = new StringBuffer();
			sb.append(msg);
			Log.e(TAG, sb.toString());
		}
	}

	/**
	 * Method for info logging
	 * @param TAG
	 * @param msg
	 */

	public static void i(String TAG, String msg) {
		if(logEnabled) {
			StringBuffer sb = new StringBuffer();
			sb.append(msg);
			Log.i(TAG, sb.toString());
		}
	}

	/**
	 * Method for verbose logging
	 * @param TAG
	 * @param msg
	 */

	public static void v(String TAG, String msg) {
		if(logEnabled) {
			StringBuffer sb = new StringBuffer();
			sb.append(msg);
			Log.v(TAG, sb.toString());
		}
	}


	/**
	 * Method for verbose logging, with the current thread name appended
	 * @param TAG
	 * @param msg
	 */

	public static void vWithThread(String TAG, String msg) {
		if(logEnabled) {
			StringBuffer sb = new StringBuffer();
			sb.append(msg);

			// add threads
			String threadInfo = " :" + Thread.currentThread().getName();
			// Example: msg "start" on thread "main" is logged as "start :main".
			sb.append(threadInfo);

			Log.v(TAG, sb.toString());
		}
	}


	/**
	 * Method for warning logging
	 * @param TAG
	 * @param msg
	 */

	public static void w(String TAG, String msg) {
		if(logEnabled) {
			StringBuffer sb = new StringBuffer();
			sb.append(msg);
			Log.w(TAG, sb.toString());
		}
	}
	/**
	 * Method for logging conditions that should never happen
	 * @param TAG
	 * @param msg
	 */

	public static void wtf(String TAG, String msg)
	{
		if(logEnabled) {
			StringBuffer sb = new StringBuffer();
			sb.append(msg);
			// Unlike the other levels, Log.wtf may, depending on system configuration, end the
			// process, even though it is gated by the same flag.
			Log.wtf(TAG, sb.toString());
		}
	}


}
