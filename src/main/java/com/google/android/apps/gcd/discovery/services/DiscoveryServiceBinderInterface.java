package com.google.android.apps.gcd.discovery.services;

/**
 * Exposes the methods supported by the service, to avoid breaking the internal
 * discovery system with weird external calls
 */
public interface DiscoveryServiceBinderInterface {
  /**
   * True only while mDNS discovery is active, not while only Wi-Fi scanning runs.
   */
  public boolean isDiscoveryRunning();
  
  public void startDiscovery();
  
  public void stopDiscovery();
}
