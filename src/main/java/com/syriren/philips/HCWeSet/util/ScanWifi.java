package com.syriren.philips.HCWeSet.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syriren.philips.HCWeSet.PHILIPS_UI;

import java.util.List;

/**
 * One Wi-Fi scan. search() starts a scan and reports the results once the system announces them,
 * or after SCAN_TIMEOUT_MS with whatever results it holds. Callbacks come on the main thread and
 * go to the listener of the latest ScanWifi; after clearListener() none are delivered.
 */
public class ScanWifi
{
	public enum ErrorType
	{
		/** The scan gave no networks (often because location is off). */
		NO_WIFI_FOUND,
		/** The results could not be read. */
		SEARCH_WIFI_FAILED
	}

	public interface SearchWifiListener
	{
		void onSearchWifiSuccess(List<ScanResult> wifiScanResults);

		void onSearchWifiFailed(ScanWifi.ErrorType errorType);
	}

	private static final String TAG = PHILIPS_UI.LOG_TAG;
	private static final long SCAN_TIMEOUT_MS = 8000;

	private static SearchWifiListener listener;

	public ScanWifi(SearchWifiListener searchWifiListener)
	{
		listener = searchWifiListener;
	}

	public static void clearListener()
	{
		listener = null;
	}

	public void search()
	{
		final Context context = PHILIPS_UI.activity.getApplicationContext();
		final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		final Handler handler = new Handler(Looper.getMainLooper());

		final BroadcastReceiver receiver = new BroadcastReceiver()
		{
			private boolean done = false;

			@Override
			public void onReceive(Context c, Intent intent)
			{
				// Called for the scan broadcast and, with a null intent, for the timeout.
				if (done)
				{
					return;
				}
				done = true;
				context.unregisterReceiver(this);
				handler.removeCallbacksAndMessages(null);
				report(wifiManager);
			}
		};
		context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

		if (wifiManager.startScan())
		{
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					Log.w(TAG, "ScanWifi: no scan result broadcast, using the latest results");
					receiver.onReceive(context, null);
				}
			}, SCAN_TIMEOUT_MS);
		}
		else
		{
			// The scan was refused (e.g. throttled): report the latest results.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					receiver.onReceive(context, null);
				}
			});
		}
	}

	private static void report(WifiManager wifiManager)
	{
		List<ScanResult> results;
		try
		{
			results = wifiManager.getScanResults();
		}
		catch (SecurityException e)
		{
			Log.e(TAG, "ScanWifi: cannot read scan results: " + e);
			if (listener != null)
			{
				listener.onSearchWifiFailed(ErrorType.SEARCH_WIFI_FAILED);
			}
			return;
		}

		if (listener == null)
		{
			return;
		}
		if (results == null || results.isEmpty())
		{
			listener.onSearchWifiFailed(ErrorType.NO_WIFI_FOUND);
		}
		else
		{
			listener.onSearchWifiSuccess(results);
		}
	}
}
