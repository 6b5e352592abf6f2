/*
 * Drives local discovery through a bound DiscoveryService. Two fields encode three states: unbound
 * (both null), binding (connection set, service null) and bound (service set). start, pause and
 * stop record the wanted state in started, and the connection callback acts on it once binding
 * completes. Observers learn of changes through a broadcast receiver that is registered with the
 * first observer and dropped with the last.
 */
package com.google.android.apps.gcd.discovery.apis.discovery;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.google.android.apps.gcd.discovery.services.DiscoveryService;
import com.google.android.apps.gcd.discovery.services.DiscoveryServiceBinderInterface;
import com.google.common.base.Preconditions;

import java.util.HashSet;
import java.util.Set;

class LocalDeviceDiscovery extends GcdDeviceDiscovery {
  public static final String TAG = LocalDeviceDiscovery.class.getName();

  /**
   * Static, so it is shared by every instance, while the receiver that feeds it is held per
   * instance.
   */
  private static Set<DiscoveryStatusObserver> discoveryStatusObservers = new HashSet<>();

  private final Context context;
  private ServiceConnection discoveryServiceConnection;
  private DiscoveryServiceBinderInterface discoveryService;

  /**
   * Wanted state, read by onServiceConnected to choose between start and stop once the service
   * arrives.
   */
  private boolean started = false;

  private LocalDiscoveryStateChangeReceiver localDiscoveryStateChangeReceiver;

  public LocalDeviceDiscovery(Context context) {
    this.context = Preconditions.checkNotNull(context);
  }

  @Override
  public void start() {
    started = true;
    if (isBound()) {
      discoveryService.startDiscovery();
    } else {
      // While unbound, discovery begins later in onServiceConnected, which sees started as true.
      bind();
    }
  }

  @Override
  public void pause() {
    started = false;
    if (isBound()) {
      discoveryService.stopDiscovery();
    } else if (isBinding()) {
      stop();
    }
  }

  @Override
  public void stop() {
    started = false;
    if (isBound()) {
      discoveryService.stopDiscovery();
    }
    // Unbinding also covers the binding state, abandoning a connection not yet made.
    unbind();
  }

  @Override
  public boolean isRunning() {
    // False while binding or unbound, without calling the service.
    return isBound() && discoveryService.isDiscoveryRunning();
  }

  @Override
  public synchronized void addStatusObserver(DiscoveryStatusObserver observer) {
    Preconditions.checkNotNull(observer);

    // The receiver is registered only for the first observer; later observers share it.
    if (discoveryStatusObservers.isEmpty()) {
      localDiscoveryStateChangeReceiver = new LocalDiscoveryStateChangeReceiver();
      context.registerReceiver(localDiscoveryStateChangeReceiver,
          new IntentFilter(DiscoveryService.DISCOVERY_STATE_CHANGE_ACTION));
    }

    discoveryStatusObservers.add(observer);
  }

  @Override
  public synchronized void removeStatusObserver(DiscoveryStatusObserver observer) {
    Preconditions.checkNotNull(observer);

    discoveryStatusObservers.remove(observer);

    // Last observer gone: the receiver is unregistered and cleared, so the next add registers a
    // fresh one.
    if (discoveryStatusObservers.isEmpty()) {
      context.unregisterReceiver(localDiscoveryStateChangeReceiver);
      localDiscoveryStateChangeReceiver = null;
    }
  }

  public class LocalDiscoveryStateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      onStatusUpdate();
    }
  }

  private void onStatusUpdate() {
    for (DiscoveryStatusObserver observer : discoveryStatusObservers) {
      observer.onStatusChanged();
    }
  }

  private synchronized void bind() {
    // Guards against a second bindService when start is called again before the connection
    // arrives.
    if (!isBinding() && !isBound()) {
      discoveryServiceConnection = new LocalDiscoveryServiceConnection();
      Intent localDiscoveryServiceIntent = new Intent(context, DiscoveryService.class);
      context.bindService(localDiscoveryServiceIntent, discoveryServiceConnection,
          Context.BIND_AUTO_CREATE);
    }
  }

  private synchronized void unbind() {
    if (isBinding() || isBound()) {
      context.unbindService(discoveryServiceConnection);
      // Clearing both fields returns the state to unbound.
      discoveryService = null;
      discoveryServiceConnection = null;
    }
  }

  private class LocalDiscoveryServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {

      DiscoveryService.DiscoveryServiceBinder localDiscoveryBinder =
          (DiscoveryService.DiscoveryServiceBinder) service;

      // Casting null yields null, so this check is reached; observers are told so they can requery
      // status, which then reads as not running.
      if (localDiscoveryBinder == null) {
        Log.e(TAG, "Discovery service binder is null");
        onStatusUpdate();
      } else {
        discoveryService = localDiscoveryBinder.getServiceInterface();
        // A false started here means pause or stop came while binding, so stop unbinds right away.
        if (started) {
          start();
        } else {
          stop();
        }
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      // Both fields are cleared, giving the unbound state; started is left as it was.
      discoveryService = null;
      discoveryServiceConnection = null;
      onStatusUpdate();
    }
  }

  private boolean isBinding() {
    return discoveryServiceConnection != null && discoveryService == null;
  }

  private boolean isBound() {
    return discoveryService != null;
  }
}
