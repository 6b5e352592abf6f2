package com.google.android.apps.gcd.discovery.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.google.common.base.Preconditions;
import com.syriren.wifi.CustomWifiManager;

import java.util.Collections;
import java.util.List;

/**
 * Looks up, joins and forgets configured Wi-Fi networks by id or SSID. Joining and waiting for the
 * connection is done by {@link CustomWifiManager}. The synchronous methods block; call them off
 * the main thread.
 */
public class WifiConnectionManager {

  private final Context context;
  private final WifiManager wifiManager;

  public WifiConnectionManager(Context context) {
    this.context = Preconditions.checkNotNull(context).getApplicationContext();
    this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
  }

  /**
   * @return the network id of the current Wi-Fi connection, or -1 if there is none
   */
  public int getCurrentNetworkId() {
    return wifiManager.getConnectionInfo() != null
        ? wifiManager.getConnectionInfo().getNetworkId() : -1;
  }

  /**
   * Removes every configured network with the given SSID.
   */
  public void forget(String ssid) {
    boolean removed = false;
    for (WifiConfiguration configuration : getConfiguredNetworks()) {
      if (ssid.equals(CustomWifiManager.getSafeSSID(configuration.SSID))) {
        removed |= wifiManager.removeNetwork(configuration.networkId);
      }
    }
    if (removed) {
      wifiManager.saveConfiguration();
    }
  }

  /**
   * Asks the system to join the given network without waiting for the connection.
   */
  public void connect(int networkId) {
    if (wifiManager.enableNetwork(networkId, true)) {
      wifiManager.reconnect();
    }
  }

  /**
   * @return the SSID (without quotes) of the configured network with this id, or null
   */
  public String findSsidById(int networkId) {
    for (WifiConfiguration configuration : getConfiguredNetworks()) {
      if (configuration.networkId == networkId) {
        return CustomWifiManager.getSafeSSID(configuration.SSID);
      }
    }
    return null;
  }

  /**
   * @return the id of the configured network with this SSID, or -1
   */
  public int findIdBySsid(String ssid) {
    for (WifiConfiguration configuration : getConfiguredNetworks()) {
      if (ssid.equals(CustomWifiManager.getSafeSSID(configuration.SSID))) {
        return configuration.networkId;
      }
    }
    return -1;
  }

  /**
   * Adds the SSID as an open network if it is not configured yet, joins it and waits for the
   * connection.
   *
   * @return the network id once connected, or -1
   */
  public int addAndconnectSynchronously(String ssid) {
    Preconditions.checkNotNull(ssid);
    return CustomWifiManager.getInstance(context).connectToWifiNetworks(ssid)
        ? findIdBySsid(ssid) : -1;
  }

  /**
   * Joins the configured network with this id and waits for the connection.
   *
   * @return the network id once connected, or -1
   */
  public int connectSynchronously(int networkId) {
    String ssid = findSsidById(networkId);
    return ssid != null ? addAndconnectSynchronously(ssid) : -1;
  }

  private List<WifiConfiguration> getConfiguredNetworks() {
    List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
    return configurations != null ? configurations : Collections.<WifiConfiguration>emptyList();
  }
}
