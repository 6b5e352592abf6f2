package com.google.android.apps.gcd.discovery.security;

import android.util.Log;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Naive version of {@link X509TrustManager} that accepts all certificates.
 */
public class EverTrustingTrustManager implements X509TrustManager {
  private static final String TAG = EverTrustingTrustManager.class.getName();

  @Override
  public void checkClientTrusted(X509Certificate[] x509Certificates, String authType)
      throws CertificateException {
    Log.i(TAG, "checkClientTrusted. " + x509Certificates[0]);
  }

  @Override
  public void checkServerTrusted(X509Certificate[] x509Certificates, String authType)
      throws CertificateException {
    Log.i(TAG, "checkServerTrusted. " + x509Certificates[0]);
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    return new X509Certificate[0];
  }
}
