/*
 * Pins a server to one certificate. The Base64 SHA-256 digest of the first certificate's encoding
 * must equal the fingerprint given at construction. The rest of the chain is not examined.
 */
package com.google.android.apps.gcd.discovery.security;

import android.util.Log;

import com.google.common.base.Preconditions;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * X509TrustManager that is built using SHA-256 fingerprint of the expected certificate.
 */
public class FingerprintCertificateTrustManager implements X509TrustManager {
  private static final String TAG = FingerprintCertificateTrustManager.class.getName();
  /**
   * The fingerprint must be in the form Sha256.computeAsBase64 produces, which is Base64 of the
   * digest. Any other encoding of the same digest, such as hex, never matches.
   */
  private final String expectedFingerprint;

  public FingerprintCertificateTrustManager(String expectedFingerprint) {
    this.expectedFingerprint = Preconditions.checkNotNull(expectedFingerprint);
  }

  @Override
  public void checkClientTrusted(X509Certificate[] x509Certificates, String authType)
      throws CertificateException {
    Log.i(TAG, "checkClientTrusted. " + x509Certificates[0]);
  }

  @Override
  public void checkServerTrusted(X509Certificate[] x509Certificates, String authType)
      throws CertificateException {
    Log.i(TAG, "checkServerTrusted. " + x509Certificates[0]);

    if (x509Certificates == null || x509Certificates.length == 0) {
      throw new CertificateException("No certificate");
    }

    X509Certificate certificate = x509Certificates[0];
    // getEncoded returns the certificate's DER bytes. The match is an exact, case-sensitive string
    // comparison.
    String certificateHash = Sha256.computeAsBase64(certificate.getEncoded());
    if (!expectedFingerprint.equals(certificateHash)) {
      throw new CertificateException("Could not verify device certificate");
    }
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    // No issuers are advertised, since trust rests on the fingerprint alone.
    return new X509Certificate[0];
  }
}
