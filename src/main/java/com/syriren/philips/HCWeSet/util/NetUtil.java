package com.syriren.philips.HCWeSet.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.syriren.philips.HCWeSet.PHILIPS_UI;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Network helpers for the mDNS scan and the intro screens: the Wi-Fi service, the interface to
 * use and the addresses of this device.
 */
public class NetUtil
{
	private final Context context;

	public NetUtil(Context context)
	{
		this.context = context;
	}

	public WifiManager getWifiManager()
	{
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Like checkFirstWifiOrEthernetInterface, but throws when there is no such interface.
	 */
	public NetworkInterface getFirstWifiOrEthernetInterface() throws SocketException
	{
		NetworkInterface networkInterface = checkFirstWifiOrEthernetInterface();
		if (networkInterface == null)
		{
			throw new SocketException("no Wi-Fi or Ethernet interface is up");
		}
		return networkInterface;
	}

	/**
	 * Returns the interface named by PHILIPS_UI.NET_INTERFACE_NAME when that is set, otherwise the
	 * first wlan* or eth* interface that is up, not loopback and multicast-capable. Null when
	 * there is none.
	 */
	public NetworkInterface checkFirstWifiOrEthernetInterface() throws SocketException
	{
		if (PHILIPS_UI.NET_INTERFACE_NAME != null)
		{
			return NetworkInterface.getByName(PHILIPS_UI.NET_INTERFACE_NAME);
		}
		for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
		{
			String name = networkInterface.getName();
			if ((name.startsWith("wlan") || name.startsWith("eth"))
					&& networkInterface.isUp()
					&& !networkInterface.isLoopback()
					&& networkInterface.supportsMulticast())
			{
				return networkInterface;
			}
		}
		return null;
	}

	/**
	 * Every address of every local interface; empty when the interfaces cannot be listed.
	 */
	public static Set<InetAddress> getLocalAddresses()
	{
		Set<InetAddress> addresses = new HashSet<InetAddress>();
		try
		{
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				addresses.addAll(Collections.list(networkInterface.getInetAddresses()));
			}
		}
		catch (SocketException e)
		{
			// no interfaces can be listed: nothing is known to be local
		}
		return addresses;
	}
}
