package com.google.android.apps.gcd.discovery.apis.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Activity;
import android.content.Loader;
import android.database.Cursor;
import android.content.SyncStatusObserver;
import android.os.Looper;

import com.google.android.apps.gcd.discovery.Cloud;
import com.google.android.apps.gcd.discovery.MainLooper;
import com.google.android.apps.gcd.discovery.SyncHost;
import com.google.android.apps.gcd.discovery.cursors.GcdCursorLoaderCallback;
import com.google.android.apps.gcd.discovery.cursors.MyDevicesLoaderCallbacks;
import com.google.android.apps.gcd.discovery.data.GoogleConnectedDevice;
import com.google.android.apps.gcd.discovery.db.base.ContentProviderConstants;
import com.google.android.apps.gcd.discovery.db.converters.Converter;
import com.google.android.apps.gcd.discovery.db.converters.GoogleConnectedDeviceConverter;
import com.google.android.apps.gcd.discovery.utils.GcdContentResolver;
import com.google.api.services.clouddevices.model.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Cloud discovery drives the sync of the discovery provider through GcdContentResolver, here a
 * stand-in for Android's sync manager (Robolectric has no pending-sync state).
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteDeviceDiscoveryTest {

  /** Keeps one account's sync running from refresh until cancel. */
  private static class SyncManager extends GcdContentResolver {
    final List<String> calls = new ArrayList<>();
    boolean running;
    SyncStatusObserver listener;

    @Override
    public Object addStatusChangeListener(SyncStatusObserver listener) {
      this.listener = listener;
      return "handle";
    }

    @Override
    public void removeStatusChangeListener(Object handle) {
      calls.add("remove " + handle);
      listener = null;
    }

    @Override
    public void refresh(Account account, String authority) {
      calls.add("refresh " + account.name + " " + authority);
      running = true;
    }

    @Override
    public void cancel(Account account, String authority) {
      calls.add("cancel " + account.name + " " + authority);
      running = false;
    }

    @Override
    public boolean isRefreshing(Account account, String authority) {
      return running;
    }
  }

  @After
  public void restoreResolver() {
    GcdContentResolver.setDefaultInstance();
  }

  /** The display names of the devices a load gave, in order. */
  private static List<String> names(Cursor cursor, Account account) throws Exception {
    List<String> names = new ArrayList<>();
    Converter<GoogleConnectedDevice> converter =
        GoogleConnectedDeviceConverter.createInstance(account);
    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
      names.add(converter.fromCursor(cursor).getGcdDevice().getDisplayName());
    }
    Collections.sort(names);
    return names;
  }

  @Test
  public void startSyncsTheCloudDevicesOfTheAccountAndTheNextSyncDropsARemovedOne()
      throws Exception {
    Account account = new Account("owner@example.com", "com.google");
    Cloud cloud = new Cloud(account);
    try {
      Device kitchen = cloud.register(account, "{\"displayName\":\"Kitchen\"}");
      cloud.register(account, "{\"displayName\":\"Hall\"}");
      cloud.register(account, "{\"displayName\":\"Attic\"}");
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      AtomicReference<List<String>> loaded = new AtomicReference<>();
      activity.getLoaderManager().initLoader(0, null,
          new MyDevicesLoaderCallbacks(activity, new GcdCursorLoaderCallback() {
            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
              try {
                loaded.set(names(cursor, account));
              } catch (Exception e) {
                throw new AssertionError(e);
              }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {}
          }, account));
      GcdDeviceDiscovery discovery = GcdDeviceDiscovery.getRemoteInstance(account);
      SyncHost.install();

      discovery.start();
      SyncHost.runRequestedSync(account, ContentProviderConstants.AUTHORITY);
      MainLooper.idleUntil("three devices", () -> loaded.get().size() == 3);
      assertEquals(Arrays.asList("Attic", "Hall", "Kitchen"), loaded.get());

      cloud.service.removeDevice(kitchen.getId());
      discovery.start();
      SyncHost.runRequestedSync(account, ContentProviderConstants.AUTHORITY);
      MainLooper.idleUntil("two devices", () -> loaded.get().size() == 2);
      assertEquals(Arrays.asList("Attic", "Hall"), loaded.get());
    } finally {
      cloud.stop();
    }
  }

  @Test
  public void startSyncsTheProviderOnceStopCancelsAndObserversHearOnTheMainThread()
      throws Exception {
    SyncManager sync = new SyncManager();
    GcdContentResolver.setInstance(sync);
    GcdDeviceDiscovery discovery =
        GcdDeviceDiscovery.getRemoteInstance(new Account("owner@example.com", "com.google"));
    AtomicReference<Looper> heardOn = new AtomicReference<>();
    GcdDeviceDiscovery.DiscoveryStatusObserver observer = () -> heardOn.set(Looper.myLooper());

    discovery.addStatusObserver(observer);
    discovery.start();
    discovery.start();
    assertTrue(discovery.isRunning());
    Thread syncThread = new Thread(() -> sync.listener.onStatusChanged(0));
    syncThread.start();
    syncThread.join(5000);
    MainLooper.idleUntil("status change", () -> heardOn.get() != null);
    discovery.stop();
    discovery.removeStatusObserver(observer);

    String authority = " " + ContentProviderConstants.AUTHORITY;
    List<String> expected = new ArrayList<>();
    expected.add("refresh owner@example.com" + authority);
    expected.add("cancel owner@example.com" + authority);
    expected.add("remove handle");
    assertEquals(expected, sync.calls);
    assertSame(Looper.getMainLooper(), heardOn.get());
    assertFalse(discovery.isRunning());
    assertNull(sync.listener);
  }
}
