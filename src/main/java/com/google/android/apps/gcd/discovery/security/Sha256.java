package com.google.android.apps.gcd.discovery.security;

import android.util.Log;

import com.google.common.io.BaseEncoding;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utils class for hashing input with Sha256 algorithm.
 */
public class Sha256 {

  private static final String SHA_256_ALGORITHM = "SHA-256";
  private static final String TAG = Sha256.class.getName();

  /**
   * Hashes base64 encoded byte[] with Sha256.
   *
   * @param input byte[] shall be base64 encoded.
   * @return The hash encoded as base64 string, or null if the input is null or an error occurred.
   */
  public static String computeAsBase64(String input) {
    String hash = null;
    if (input != null) {
      byte[] inputBytes = BaseEncoding.base64().decode(input);
      byte[] hashBytes = compute(inputBytes);
      hash = hashBytes != null ? BaseEncoding.base64().encode(hashBytes) : null;
    }
    return hash;
  }

  /**
   * Hashes byte[] with Sha256.
   *
   * @param input byte[] to hash.
   * @return The hash encoded as base64 string, or null if the input is null or an error occurred.
   */
  public static String computeAsBase64(byte[] input) {
    byte[] hash = compute(input);
    return hash != null ? BaseEncoding.base64().encode(hash) : null;
  }

  /**
   * Hashes byte[] with Sha256.
   *
   * @param input byte[] to hash.
   * @return The hash byte[], or null if the input is null or an error occurred.
   */
  public static byte[] compute(byte[] input) {
    byte[] hash = null;
    if (input != null) {
      MessageDigest messageDigest = null;
      try {
        messageDigest = MessageDigest.getInstance(SHA_256_ALGORITHM);
      } catch (NoSuchAlgorithmException e) {
        Log.e(TAG, "Could load message digest for: " + SHA_256_ALGORITHM, e);
        return hash;
      }
      messageDigest.update(input);
      hash = messageDigest.digest();
    }
    return hash;
  }
}
