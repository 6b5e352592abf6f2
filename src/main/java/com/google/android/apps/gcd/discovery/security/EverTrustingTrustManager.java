/*
 * Checks a server's chain by logging its first certificate and then handing the whole chain to the
 * platform's default X509 trust manager. A server is accepted only if that trust manager accepts
 * it. The list of accepted issuers is always empty.
 */
package com.google.android.apps.gcd.discovery.security;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * {@link X509TrustManager} that checks server certificates against the platform's trusted
 * authorities.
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
    platformTrustManager().checkServerTrusted(x509Certificates, authType);
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    return new X509Certificate[0];
  }

  private static X509TrustManager platformTrustManager() throws CertificateException {
    try {
      TrustManagerFactory factory =
          TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // Passing a null KeyStore makes the factory use the platform's default trust store. A new
      // factory is built on every server check.
      factory.init((KeyStore) null);
      return (X509TrustManager) factory.getTrustManagers()[0];
    } catch (GeneralSecurityException e) {
      // Lookup and init failures are rethrown as CertificateException, so checkServerTrusted
      // reports them as a rejected chain.
      throw new CertificateException(e);
    }
  }
}
