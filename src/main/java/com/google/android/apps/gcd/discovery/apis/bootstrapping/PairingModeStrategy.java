package com.google.android.apps.gcd.discovery.apis.bootstrapping;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class PairingModeStrategy {
  private static final String TAG = PairingModeStrategy.class.getName();

  /**
   * Returns the pairing mode to be used by local pairing.
   *
   * @param retryCount a parameter used to choose different pairing modes
   * starting from the most preferred.
   */
  public static String getPairingMode(List<String> pairingModes, int retryCount) {
    // retryCount 0 picks the preferred mode and 1 picks the fallback. Any other value, including
    // negatives, returns "unknown".
    String result = "unknown";
    if (retryCount == 0) {
      result = getPreferredPairingMode(pairingModes);
    } else if (retryCount == 1) {
      result = getFallbackPairingMode(pairingModes);
    } else {
      Log.e(TAG, "Current pairing strategy only supports one backup mechanism");
    }
    return result;
  }

  /**
   * Returns the most preferred of the supported pairing modes.
   */
  private static String getPreferredPairingMode(List<String> pairingModes) {
    List<String> normalisedPairingModes = getSafePairingModes(pairingModes);

    // Priority is ultrasound, audible DTMF, pinCode, then embeddedCode. Otherwise the first listed
    // mode is used, or "unknown" for a null or empty list.
    return (normalisedPairingModes.contains("ultrasoundDsssBroadcaster"))
        ? "ultrasoundDsssBroadcaster"
        : (normalisedPairingModes.contains("audibleDtmfBroadcaster"))
            ? "audibleDtmfBroadcaster"
            : (normalisedPairingModes.contains("pinCode"))
                ? "pinCode"
                : (normalisedPairingModes.contains("embeddedCode"))
                    ? "embeddedCode"
                    : normalisedPairingModes.isEmpty() ? "unknown" : normalisedPairingModes.get(0);
  }

  /**
   * Returns pairing mode next to the preferred one (with some limitation).
   */
  private static String getFallbackPairingMode(List<String> pairingModes) {
    List<String> normalisedPairingModes = getSafePairingModes(pairingModes);
    String currentPairingMode = getPreferredPairingMode(normalisedPairingModes);

    // The fallback is only pinCode, then embeddedCode, and never the preferred mode itself. For
    // example ["audibleDtmfBroadcaster","pinCode"] falls back to "pinCode", while ["pinCode"]
    // gives "unknown".
    return currentPairingMode.equals("pinCode") || currentPairingMode.equals("embeddedCode")
        ? "unknown"
        : normalisedPairingModes.contains("pinCode")
            ? "pinCode"
            : normalisedPairingModes.contains("embeddedCode") ? "embeddedCode" : "unknown";
  }

  /**
   * Makes sure that the parameter is not null.
   */
  private static List<String> getSafePairingModes(List<String> pairingModes) {
    // A non-null list is returned as is, not copied.
    return (pairingModes == null) ? new ArrayList<>() : pairingModes;
  }
}
