package com.google.android.apps.gcd.discovery.utils;

import android.os.Looper;
import android.util.Log;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * Utility class to help mDNS device discovery.
 */
public class DnsDiscoveryManager {

  private static final String TAG = DnsDiscoveryManager.class.getName();

  private final ServiceListener serviceListener = new JmDnsServiceListener();

  private final Executor discoveryExecutor =
      new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

  private final String serviceType;
  private final DnsDiscoveryCallback dnsDiscoveryCallback;

  private JmDNS jmDns;
  private boolean discoveryRunning;

  /**
   * Instantiates the class.
   * 
   * @param serviceType mDNS service type to listen for, e.g. _privet._tcp.local.
   * @param dnsDiscoveryCallback Instance of {@link DnsDiscoveryCallback} for discovery callbacks.
   */
  public DnsDiscoveryManager(String serviceType, DnsDiscoveryCallback dnsDiscoveryCallback) {
    this.serviceType = Preconditions.checkNotNull(serviceType);
    this.dnsDiscoveryCallback = Preconditions.checkNotNull(dnsDiscoveryCallback);
  }

  /**
   * Creates an instance of {@link JmDNS} with the given {@link InetAddress}.
   * <p>
   * This {@link JmDNS} instance will start listening and sending mDNS packets.
   * 
   * @param inetAddress {@link InetAddress} to bind {@link JmDNS} to. See utility methods in the
   *        {@link IpUtils} class.
   * @return Instance of {@link JmDNS}.
   * @throws IOException
   */
  public JmDNS createDiscovery(InetAddress inetAddress) throws IOException {
    Preconditions.checkNotNull(inetAddress);
    // Binding to a given address keeps jmDNS on that interface; creation opens sockets, so call it
    // off the main thread.
    return JmDNS.create(inetAddress);
  }

  /**
   * Starts discovery of mDNS services.
   * <p>
   * Make sure to call {@link #stopDiscovery} to stop it later on.
   * <p>
   * Supports starting the discovery from the main thread, and dispatches the discovery operations
   * on a runnable worker thread.
   * 
   * @param inetAddress {@link InetAddress} to bind {@link JmDNS} to. See utility methods in the
   *        {@link IpUtils} class.
   */
  public void startDiscovery(final InetAddress inetAddress) {
    Preconditions.checkNotNull(inetAddress);

    // jmDNS setup and teardown block on network work, so main-thread calls move to a single worker
    // thread that runs them in order, while other threads run it inline.
    if (Looper.getMainLooper().equals(Looper.myLooper())) {
      discoveryExecutor.execute(new Runnable() {
        @Override
        public void run() {
          doStartDiscovery(inetAddress);
        }
      });
      // Returns before discovery has started; completion is signalled through
      // onDnsDiscoveryStarted.
    } else {
      doStartDiscovery(inetAddress);
    }
  }

  /**
   * Stops discovery of mDNS services started by calling {@link #startDiscovery}.
   * <p>
   * Supports stopping the discovery from the main thread, and dispatches the discovery operations
   * on a runnable worker thread.
   */
  public void stopDiscovery() {
    if (Looper.getMainLooper().equals(Looper.myLooper())) {
      discoveryExecutor.execute(new Runnable() {
        @Override
        public void run() {
          doStopDiscovery();
        }
      });
    } else {
      doStopDiscovery();
    }
  }

  /**
   * Not synchronized; it reflects the last completed start or stop.
   */
  public boolean isDiscoveryRunning() {
    return discoveryRunning;
  }

  /**
   * Synchronized so starts and stops dispatched on separate threads run one at a time; a repeated
   * start while running is ignored.
   */
  private synchronized void doStartDiscovery(InetAddress inetAddress) {
    if (!isDiscoveryRunning()) {
      try {
        Log.v(TAG, "Starting mDNS discovery");
        jmDns = createDiscovery(inetAddress);
        jmDns.addServiceListener(serviceType, serviceListener);

        dnsDiscoveryCallback.onDnsDiscoveryStarted();
        // The flag is set only after the listener is registered and the callback has run; an
        // IOException leaves it false, so a stop does nothing.
        discoveryRunning = true;
      } catch (IOException ex) {
        Log.e(TAG, "Failed to start mDNS discovery. Message: " + ex.getMessage());
      }
    }
  }

  private synchronized void doStopDiscovery() {
    if (isDiscoveryRunning()) {
      // The listener is removed before close so it receives no further events from this instance.
      jmDns.removeServiceListener(serviceType, serviceListener);

      dnsDiscoveryCallback.onDnsDiscoveryStopped();

      try {
        Log.v(TAG, "Stopping mDNS discovery");

        jmDns.close();
        jmDns = null;
      } catch (IOException ex) {
        Log.e(TAG, "Failed to stop mDNS discovery. Message: " + ex.getMessage());
      } finally {
        // The flag is cleared even if close fails, so a later start creates a fresh instance.
        discoveryRunning = false;
      }
    }
  }

  /**
   * Listener interface for callbacks made by {@link DnsDiscoveryManager}.
   */
  public interface DnsDiscoveryCallback {
    public void onDnsDiscoveryStarted();

    public void onDnsDiscoveryStopped();

    public void onDnsServiceFound(ServiceInfo serviceInfo);

    public void onDnsServiceLost(ServiceInfo serviceInfo);
  }

  private class JmDnsServiceListener implements ServiceListener {

    @Override
    public void serviceAdded(ServiceEvent event) {
      Log.v(TAG, "Service added. Event: " + event);
      // Added events may lack address and port; requesting the info leads to serviceResolved with
      // full details.
      jmDns.requestServiceInfo(event.getType(), event.getName(), true);
    }

    @Override
    public void serviceRemoved(ServiceEvent event) {
      Log.v(TAG, "Service removed. Event: " + event);
      if (dnsDiscoveryCallback != null) {
        dnsDiscoveryCallback.onDnsServiceLost(event.getInfo());
      }
    }

    @Override
    public void serviceResolved(ServiceEvent event) {
      Log.v(TAG, "Service resolved. Event: " + event);
      if (dnsDiscoveryCallback != null) {
        dnsDiscoveryCallback.onDnsServiceFound(event.getInfo());
      }
    }
  }
}
