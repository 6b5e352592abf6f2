package com.google.android.apps.gcd.discovery.utils;

import android.util.Log;

import com.google.api.client.http.HttpTransport;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Contains utility methods to help logging.
 */
public class GcdDiscoveryLog {
  public static final String TAG = GcdDiscoveryLog.class.getName();

  private static Handler apiaryLogHandler;

  /**
   * Enables Apiary request logging.
   */
  public static synchronized void enableApiaryRequestLogging() {
    // The guard stops repeat calls from attaching a second handler and duplicating every line.
    if (apiaryLogHandler == null) {
      apiaryLogHandler = new Handler() {
        @Override
        public void publish(LogRecord record) {
          // Only the message text is forwarded; the level and parameters are dropped.
          Log.v(TAG, record.getMessage());
        }

        @Override
        public void flush() {
          // No-op
        }

        @Override
        public void close() {
          // No-op
        }
      };

      // The HTTP client logs through java.util.logging under HttpTransport's class name, and
      // Level.CONFIG lets request and response records through with the authorization header
      // masked.
      Logger apiaryLogger = Logger.getLogger(HttpTransport.class.getName());
      apiaryLogger.setLevel(Level.CONFIG);
      apiaryLogger.addHandler(apiaryLogHandler);
    }
  }
}
