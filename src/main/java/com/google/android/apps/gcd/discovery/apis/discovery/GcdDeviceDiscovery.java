/*
 * Hands out shared discovery objects, one cloud-backed discovery per Account and a single local
 * one, each created lazily under the class lock. Subclasses start, stop and report on discovery,
 * and tell registered observers when its status changes.
 */
package com.google.android.apps.gcd.discovery.apis.discovery;

import android.accounts.Account;
import android.content.Context;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;

public abstract class GcdDeviceDiscovery {

  private static GcdDeviceDiscovery localGcdDiscovery;
  /**
   * Keyed by Account equality; entries are never removed, so each account keeps its instance.
   */
  private static Map<Account, GcdDeviceDiscovery> remoteGcdDeviceDiscoveries = new HashMap<>();

  public static synchronized GcdDeviceDiscovery getRemoteInstance(Account account) {

    Preconditions.checkNotNull(account);

    GcdDeviceDiscovery gcdDeviceDiscovery = remoteGcdDeviceDiscoveries.get(account);
    if (gcdDeviceDiscovery == null) {
      gcdDeviceDiscovery = new RemoteDeviceDiscovery(account);
      remoteGcdDeviceDiscoveries.put(account, gcdDeviceDiscovery);
    }

    return gcdDeviceDiscovery;
  }

  public static synchronized GcdDeviceDiscovery getLocalInstance(Context context) {

    Preconditions.checkNotNull(context);

    // Only the first Context is kept; later calls return the existing instance and ignore their
    // argument.
    if (localGcdDiscovery == null) {
      localGcdDiscovery = new LocalDeviceDiscovery(context);
    }

    return localGcdDiscovery;
  }

  protected GcdDeviceDiscovery() {

  }

  public abstract void start();

  /**
   * By default pause is a full stop; LocalDeviceDiscovery overrides it.
   */
  public void pause() {
    stop();
  }

  public abstract void stop();

  public abstract boolean isRunning();

  public abstract void addStatusObserver(DiscoveryStatusObserver observer);

  public abstract void removeStatusObserver(DiscoveryStatusObserver observer);

  public interface DiscoveryStatusObserver {

    void onStatusChanged();

  }

}
