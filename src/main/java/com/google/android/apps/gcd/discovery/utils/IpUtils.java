package com.google.android.apps.gcd.discovery.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.google.common.net.InetAddresses;
import com.google.common.primitives.Ints;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Utility methods for local network addresses.
 */
public class IpUtils {

  private IpUtils() {}

  /**
   * Returns the IPv4 address of this device on the current Wi-Fi network.
   *
   * @param context Android context.
   * @return The Wi-Fi address.
   * @throws UnknownHostException if the device has no Wi-Fi address.
   */
  public static InetAddress getInetAddress(Context context) throws UnknownHostException {
    WifiManager wifiManager =
        (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    // WifiInfo gives the address as an int whose lowest byte is the first octet; 0 means none.
    int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
    if (ipAddress == 0) {
      throw new UnknownHostException("No Wi-Fi IPv4 address");
    }
    return InetAddresses.fromLittleEndianByteArray(Ints.toByteArray(ipAddress));
  }
}
