package com.google.android.apps.gcd.discovery.security;

import android.util.Log;

import com.google.common.io.BaseEncoding;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Contains methods for computing HMAC SHA-256 hashings.
 */
public class HmacSha256Algorithm {
  private static final String HMAC_SHA_256 = "HmacSHA256";
  private static final String TAG = HmacSha256Algorithm.class.getName();

  /**
   * Computes HMAC SHA-256 of base64 encoded byte[] input, using the provided base64 encoded key.
   *
   * @param input byte[] shall be base64 encoded and not null.
   * @param base64EncodedKey byte[] shall be base64 encoded and not null.
   * @return The hash encoded as base64 string, or null if the hash could not be computed.
   */
  public static String computeAsBase64(String input, String base64EncodedKey) {
    byte[] inputBytes = BaseEncoding.base64().decode(input);
    byte[] decodedKey = BaseEncoding.base64().decode(base64EncodedKey);
    return computeAsBase64(inputBytes, decodedKey);
  }

  /**
   * Computes HMAC SHA-256 of byte[] input, using the provided key.
   *
   * @param input byte[] shall not be null.
   * @param key byte[] shall not be null.
   * @return The hash encoded as base64 string, or null if the hash could not be computed.
   */
  public static String computeAsBase64(byte[] input, byte[] key) {
    byte[] hash = compute(input, key);
    return hash != null ? BaseEncoding.base64().encode(hash) : null;
  }

  public static byte[] compute(byte[] input, byte[] key) {
    byte[] hash = null;
    try {
      SecretKeySpec secretKey = new SecretKeySpec(key, HMAC_SHA_256);
      Mac mac = Mac.getInstance(HMAC_SHA_256);
      mac.init(secretKey);
      hash = mac.doFinal(input);
    } catch (Exception e) {
      Log.e(TAG, "Cannot compute HMAC", e);
    }
    return hash;
  }
}
