package com.syriren.philips.HCWeSet.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.wifi.CustomWifiManager;

/**
 * Joins one Wi-Fi network. connect() returns at once; a worker thread configures and enables the
 * network, waits until the phone is connected to that SSID (at most CONNECT_TIMEOUT_MS) and then
 * calls the listener on that thread.
 */
public class ConnectWifi
{
	public interface WifiConnectListener
	{
		void onConnectSuccess();

		void onConnectFailed();
	}

	private static final String TAG = PHILIPS_UI.LOG_TAG;
	private static final long CONNECT_TIMEOUT_MS = 20000;
	private static final int POLL_MS = 500;

	private final WifiConnectListener listener;

	public ConnectWifi(WifiConnectListener wifiConnectListener)
	{
		listener = wifiConnectListener;
	}

	/**
	 * @param cipherModel
	 * 		The capabilities string of the network's ScanResult, e.g. "[ESS]".
	 */
	public void connect(final String ssid, final String password, final String cipherModel)
	{
		new Thread("ConnectWifi")
		{
			@Override
			public void run()
			{
				boolean connected = joinNetwork(ssid, password, cipherModel);
				Log.v(TAG, "ConnectWifi " + ssid + " connected=" + connected);
				if (listener == null)
				{
					return;
				}
				if (connected)
				{
					listener.onConnectSuccess();
				}
				else
				{
					listener.onConnectFailed();
				}
			}
		}.start();
	}

	private boolean joinNetwork(String ssid, String password, String cipherModel)
	{
		WifiManager wifiManager = (WifiManager) PHILIPS_UI.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		int netId;
		WifiConfiguration existing = PHILIPS_UI.IsExists(ssid);
		if (existing != null)
		{
			netId = existing.networkId;
		}
		else
		{
			WifiConfiguration wc = new WifiConfiguration();
			wc.SSID = "\"" + ssid + "\"";
			PHILIPS_UI.set_join_ssid_WifiConfiguration(wc, cipherModel, password);
			// set_join_ssid_WifiConfiguration sets no pre-shared key, and no key management for
			// an open network.
			if (cipherModel.contains("PSK"))
			{
				wc.preSharedKey = "\"" + password + "\"";
			}
			else if (!cipherModel.contains("WEP") && !cipherModel.contains("EAP"))
			{
				wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			}
			netId = wifiManager.addNetwork(wc);
		}
		if (netId == -1)
		{
			Log.e(TAG, "ConnectWifi: cannot add network " + ssid);
			return false;
		}

		wifiManager.enableNetwork(netId, true);
		wifiManager.reconnect();

		long timeoutTime = System.currentTimeMillis() + CONNECT_TIMEOUT_MS;
		while (System.currentTimeMillis() < timeoutTime)
		{
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null
					&& ssid.equals(CustomWifiManager.getSafeSSID(wifiInfo.getSSID()))
					&& WifiTool.isConnectWifi())
			{
				return true;
			}
			PHILIPS_UI.mySleep(POLL_MS);
		}
		return false;
	}
}
