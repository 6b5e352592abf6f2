package com.google.android.apps.gcd.discovery.utils;

import android.os.Parcel;

/**
 * Utility methods for writing to and reading from a {@link Parcel}.
 */
public class ParcelUtils {

  private ParcelUtils() {}

  /**
   * Writes a byte array, which may be null.
   */
  public static void writeByteArray(Parcel dest, byte[] bytes) {
    dest.writeByteArray(bytes);
  }

  /**
   * Reads a byte array written by {@link #writeByteArray}; null if null was written.
   */
  public static byte[] readByteArray(Parcel in) {
    return in.createByteArray();
  }
}
