/*
 * Treats discovery of cloud devices for one Account as a refresh run through GcdContentResolver on
 * a fixed content authority. start requests a refresh, stop cancels one, and running means a
 * refresh is in progress. A single sync-status listener is registered with the first observer and
 * removed with the last. Its callbacks are moved onto the main thread before observers are told.
 */
package com.google.android.apps.gcd.discovery.apis.discovery;

import android.accounts.Account;
import android.content.SyncStatusObserver;
import android.os.Handler;
import android.os.Looper;

import com.google.android.apps.gcd.discovery.utils.GcdContentResolver;
import com.google.common.base.Preconditions;

import java.util.HashSet;
import java.util.Set;

class RemoteDeviceDiscovery extends GcdDeviceDiscovery {

  /**
   * Static, as is the listener handle, so one listener serves the instances of every account.
   */
  private static Set<DiscoveryStatusObserver> discoveryStatusObservers = new HashSet<>();

  private final Account account;

  private static Object syncStatusChangeHandle;

  public RemoteDeviceDiscovery(Account account) {
    this.account = Preconditions.checkNotNull(account);
  }

  @Override
  public void start() {
    // A refresh is requested only when none is in progress, and cancelled below only when one is.
    if (!isRunning()) {
      GcdContentResolver.getInstance()
          .refresh(account, "com.google.android.apps.gcd.discovery.GcdDiscoveryContentProviderAuthority");
    }
  }

  @Override
  public void stop() {
    if (isRunning()) {
      GcdContentResolver.getInstance()
          .cancel(account, "com.google.android.apps.gcd.discovery.GcdDiscoveryContentProviderAuthority");
    }
  }

  @Override
  public boolean isRunning() {
    return GcdContentResolver.getInstance()
        .isRefreshing(account, "com.google.android.apps.gcd.discovery.GcdDiscoveryContentProviderAuthority");
  }

  @Override
  public synchronized void addStatusObserver(DiscoveryStatusObserver observer) {
    Preconditions.checkNotNull(observer);
    if (discoveryStatusObservers.isEmpty()) {
      syncStatusChangeHandle = GcdContentResolver.getInstance()
          .addStatusChangeListener(new GcdSyncStatusObserver());
    }
    discoveryStatusObservers.add(observer);
  }

  @Override
  public synchronized void removeStatusObserver(DiscoveryStatusObserver observer) {
    Preconditions.checkNotNull(observer);
    discoveryStatusObservers.remove(observer);
    if (discoveryStatusObservers.isEmpty()) {
      GcdContentResolver.getInstance().removeStatusChangeListener(syncStatusChangeHandle);
      syncStatusChangeHandle = null;
    }
  }

  private class GcdSyncStatusObserver implements SyncStatusObserver {

    @Override
    public void onStatusChanged(final int which) {
      // Observers are always notified on the main thread.
      if (!Looper.getMainLooper().equals(Looper.myLooper())) {
        // Reposts itself with the same which to the main looper; the rerun takes the else branch.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            onStatusChanged(which);
          }
        });

      } else {
        // Each observer gets a call with no arguments; which is not passed on.
        for (DiscoveryStatusObserver observer : discoveryStatusObservers) {
          observer.onStatusChanged();
        }
      }
    }
  }

}
