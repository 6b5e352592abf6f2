package com.google.android.apps.gcd.discovery.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.google.common.base.Preconditions;
import com.syriren.wifi.CustomWifiManager;
import com.syriren.wifi.models.WifiNetwork;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Reports Wi-Fi networks whose SSID matches a pattern as they appear in and disappear from the
 * periodic scans of {@link CustomWifiManager}. Callbacks arrive on the main thread.
 */
public class WifiDiscoveryManager {

  /**
   * Receives the SSIDs that appeared or disappeared since the previous scan.
   */
  public interface WifiDiscoveryCallback {
    void onWifiNetworksFound(Set<String> ssids);

    void onWifiNetworksLost(Set<String> ssids);
  }

  /**
   * Starting and stopping the scan run one after another off the main thread: stopping waits for
   * the scan thread to end, and a start made before that would be ignored.
   */
  private static final Executor SCAN_EXECUTOR = Executors.newSingleThreadExecutor();

  private final Context context;
  private final Pattern ssidPattern;
  private final WifiDiscoveryCallback callback;
  private final BroadcastReceiver scanUpdateReceiver = new ScanUpdateReceiver();

  private Set<String> ssids = new HashSet<>();
  private boolean discoveryRunning;
  // Written and read on SCAN_EXECUTOR only.
  private boolean scanStartedHere;

  public WifiDiscoveryManager(Context context, Pattern ssidPattern,
      WifiDiscoveryCallback callback) {
    this.context = Preconditions.checkNotNull(context).getApplicationContext();
    this.ssidPattern = Preconditions.checkNotNull(ssidPattern);
    this.callback = Preconditions.checkNotNull(callback);
  }

  /**
   * Starts scanning and reports the matching networks of the last scan at once.
   */
  public void startDiscovery() {
    if (discoveryRunning) {
      return;
    }
    discoveryRunning = true;

    IntentFilter filter = new IntentFilter(CustomWifiManager.SCAN_UPDATE_ACTION);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      context.registerReceiver(scanUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      context.registerReceiver(scanUpdateReceiver, filter);
    }
    SCAN_EXECUTOR.execute(new Runnable() {
      @Override
      public void run() {
        CustomWifiManager wifiManager = CustomWifiManager.getInstance(context);
        // Others may scan through the same manager; only a scan started here is stopped here.
        scanStartedHere = !wifiManager.isScanningEnabled();
        wifiManager.startScan();
      }
    });
    updateSsids();
  }

  /**
   * Stops scanning. No loss is reported for the networks found so far.
   */
  public void stopDiscovery() {
    if (!discoveryRunning) {
      return;
    }
    discoveryRunning = false;

    context.unregisterReceiver(scanUpdateReceiver);
    SCAN_EXECUTOR.execute(new Runnable() {
      @Override
      public void run() {
        if (scanStartedHere) {
          CustomWifiManager.getInstance(context).stopScan();
        }
      }
    });
    ssids = new HashSet<>();
  }

  /**
   * Compares the matching SSIDs of the latest scan with the previous ones and reports the change.
   */
  private void updateSsids() {
    Set<String> currentSsids = new HashSet<>();
    for (WifiNetwork network : CustomWifiManager.getInstance(context).getWifiNetworks()) {
      String ssid = CustomWifiManager.getSafeSSID(network.getSsid());
      if (ssid != null && ssidPattern.matcher(ssid).matches()) {
        currentSsids.add(ssid);
      }
    }

    Set<String> found = new HashSet<>(currentSsids);
    found.removeAll(ssids);
    Set<String> lost = new HashSet<>(ssids);
    lost.removeAll(currentSsids);
    ssids = currentSsids;

    if (!found.isEmpty()) {
      callback.onWifiNetworksFound(found);
    }
    if (!lost.isEmpty()) {
      callback.onWifiNetworksLost(lost);
    }
  }

  /**
   * CustomWifiManager broadcasts once per scan cycle.
   */
  private class ScanUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (discoveryRunning) {
        updateSsids();
      }
    }
  }
}
