package com.google.android.apps.gcd.discovery.data;

/**
 * {@link InteractionMode} indicates a preference regarding interaction with the specific device.
 */
public enum InteractionMode {
  AUTO,
  LOCAL_ONLY,
  CLOUD_ONLY
}
