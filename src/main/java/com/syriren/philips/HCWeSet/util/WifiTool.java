package com.syriren.philips.HCWeSet.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.syriren.philips.HCWeSet.PHILIPS_UI;

/**
 * WiFi management tool.
 */
public class WifiTool
{
	/**
	 * Search for WiFi networks in range.
	 *
	 * @param wifiListener
	 * 		The wifi listener to notify.
	 */
	public static void scanWifi(ScanWifi.SearchWifiListener wifiListener)
	{
		// Each call creates a fresh ScanWifi, so results reach only the listener passed here.
		final ScanWifi scanWifi;

		scanWifi = new ScanWifi(wifiListener);
		scanWifi.search();
	}

	/**
	 * Connect to target wifi hot
	 *
	 * @param ssid
	 * 		The SSID of the wifi network.
	 * @param password
	 * 		The password of the wifi network.
	 * @param cipherModel
	 * 		The cipher model.
	 */
	public static void connectWifiHot(ConnectWifi.WifiConnectListener wifiConnectListener,
			String ssid, String password, String cipherModel)
	{
		final ConnectWifi cw;

		// A new ConnectWifi is created per request. The outcome is reported through
		// wifiConnectListener, not returned.
		cw = new ConnectWifi(wifiConnectListener);
		cw.connect(ssid, password, cipherModel);
	}

	/**
	 * disconnect the most recent connecting wifi hot. 1 get recent connecting
	 * network id. 2 disable this network. 3 disconnect.
	 */
	public static void disconnectRecentWifiHot()
	{
		WifiInfo wifiInfo = getWifiInfo();

		int netId;
		// With no connection info, network id 0 is disabled. When not connected, getNetworkId
		// returns -1.
		if(wifiInfo == null)
		{
			netId = 0;
		}
		else
		{
			netId = wifiInfo.getNetworkId();
		}

		final WifiManager wifiManager = (WifiManager) PHILIPS_UI.activity.getSystemService(PHILIPS_UI.activity.WIFI_SERVICE);
		// The network is disabled before disconnecting so the system does not rejoin it
		// automatically.
		wifiManager.disableNetwork(netId);
		wifiManager.disconnect();
	}

	/**
	 * judge if wifi is connected.
	 * 
	 * @return true：is connected，false:disconnect.
	 */
	public static boolean isConnectWifi()
	{
		final ConnectivityManager cm;

		cm = (ConnectivityManager)PHILIPS_UI.activity.getSystemService(PHILIPS_UI.activity.CONNECTIVITY_SERVICE);
		final NetworkInfo mWifi;

		mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Reflects only the Wi-Fi network's state. Other active networks, such as mobile data, do
		// not count.
		return mWifi.isConnected();
	}

	/**
	 * gain WifiInfo.
	 */
	public static WifiInfo getWifiInfo()
	{
		final WifiManager wm;
		WifiInfo wifiInfo;
		
		wm = (WifiManager) PHILIPS_UI.activity.getSystemService(PHILIPS_UI.activity.WIFI_SERVICE);
		wifiInfo = wm.getConnectionInfo();
		return wifiInfo;
	}
}
