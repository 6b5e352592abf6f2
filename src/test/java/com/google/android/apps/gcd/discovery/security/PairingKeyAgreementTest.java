package com.google.android.apps.gcd.discovery.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** Pairing: both sides of SPAKE2 over P-224 and the certificate signature check built on it. */
public class PairingKeyAgreementTest {
  private static final String FINGERPRINT = "q83vASNFZ4mrze8BI0VniavN7wEjRWeJq83vASNFZ4k=";

  /** The device signs its certificate fingerprint with its key; the app checks it with its own. */
  private static boolean signatureAccepted(String appCode, String deviceCode) {
    SpakeP224 app = SpakeP224.newClientInstance(appCode);
    SpakeP224 device = SpakeP224.newServerInstance(deviceCode);
    String deviceKey = device.computeKeyAsBase64(app.computeCommitment());
    String signature = HmacSha256Algorithm.computeAsBase64(FINGERPRINT, deviceKey);
    String appKey = app.computeKeyAsBase64(device.computeCommitment());
    return HmacSha256Algorithm.computeAsBase64(FINGERPRINT, appKey).equals(signature);
  }

  @Test
  public void sameCodeGivesSameKeyAndAcceptedSignature() {
    SpakeP224 app = SpakeP224.newClientInstance("1234");
    SpakeP224 device = SpakeP224.newServerInstance("1234");
    assertEquals(app.computeKeyAsBase64(device.computeCommitment()),
        device.computeKeyAsBase64(app.computeCommitment()));
    assertEquals(true, signatureAccepted("1234", "1234"));
  }

  @Test
  public void differentCodeGivesDifferentKeyAndRejectedSignature() {
    SpakeP224 app = SpakeP224.newClientInstance("1234");
    SpakeP224 device = SpakeP224.newServerInstance("4321");
    assertNotEquals(app.computeKeyAsBase64(device.computeCommitment()),
        device.computeKeyAsBase64(app.computeCommitment()));
    assertEquals(false, signatureAccepted("1234", "4321"));
  }
}
