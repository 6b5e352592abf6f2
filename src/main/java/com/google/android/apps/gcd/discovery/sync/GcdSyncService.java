package com.google.android.apps.gcd.discovery.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the system the binder of the library's sync adapter (declared in the manifest with
 * res/xml/gcd_sync_adapter.xml).
 */
public class GcdSyncService extends Service {
  private static final Object LOCK = new Object();
  private static GcdSyncAdapter syncAdapter;

  @Override
  public void onCreate() {
    synchronized (LOCK) {
      if (syncAdapter == null) {
        syncAdapter = new GcdSyncAdapter(getApplicationContext());
      }
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return syncAdapter.getSyncAdapterBinder();
  }
}
