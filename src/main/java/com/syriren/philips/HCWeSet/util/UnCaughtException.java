package com.syriren.philips.HCWeSet.util;

import android.content.Context;
import android.util.Log;

import com.syriren.core.logging.ALog;
import com.syriren.core.logging.LoggingInfoCollector;

/**
 * Default handler for uncaught exceptions: logs the crash with ALog (so it reaches the log file
 * when logging is on) and then hands it on to the handler that was installed before.
 */
public class UnCaughtException implements Thread.UncaughtExceptionHandler
{
	private static final String TAG = "UnCaughtException";

	private final Context context;
	private final Thread.UncaughtExceptionHandler previousHandler;

	public UnCaughtException(Context context)
	{
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Installing a new one over an earlier one replaces it rather than chaining both.
		if (current instanceof UnCaughtException)
		{
			previousHandler = ((UnCaughtException) current).previousHandler;
		}
		else
		{
			previousHandler = current;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		try
		{
			ALog.e(TAG, "Uncaught exception in thread \"" + thread.getName() + "\"\n"
					+ Log.getStackTraceString(ex) + "\n"
					+ LoggingInfoCollector.getAppInfo(context) + "\n"
					+ LoggingInfoCollector.getDeviceInfo());
		}
		finally
		{
			if (previousHandler != null)
			{
				previousHandler.uncaughtException(thread, ex);
			}
			else
			{
				ex.printStackTrace();
			}
		}
	}
}
