/*
 * Drives cloud discovery for one account end to end under Robolectric. Devices are registered with
 * a Cloud for that account, SyncHost is installed and then runs the sync that discovery.start
 * requests for the account and the content provider's authority, and a loader of the account's
 * devices or a status observer reports the outcome. Loader and observer callbacks arrive on the
 * main thread, so each check idles the main looper until its condition holds. The Cloud is stopped
 * in finally, so it ends even when an assertion fails.
 */
package com.google.android.apps.gcd.discovery.apis.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Activity;
import android.content.Loader;
import android.database.Cursor;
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
import com.google.api.services.clouddevices.model.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Cloud discovery of an account: its sync, run through the library's sync adapter by the tests'
 * SyncHost, fills the loader of the account's devices, and its state follows the sync.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteDeviceDiscoveryTest {

  /** The display names of the devices a load gave, in order. */
  private static List<String> names(Cursor cursor, Account account) throws Exception {
    List<String> names = new ArrayList<>();
    Converter<GoogleConnectedDevice> converter =
        GoogleConnectedDeviceConverter.createInstance(account);
    // Starting with moveToFirst reads from row zero whatever the cursor's current position, and
    // each row goes through the account's converter to reach the cloud device's display name.
    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
      names.add(converter.fromCursor(cursor).getGcdDevice().getDisplayName());
    }
    // Sorting makes the assertion independent of row order: registering Kitchen, Hall and Attic
    // gives Attic, Hall, Kitchen.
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
      // Set by the load callback on the main thread and read by the idle conditions; each finished
      // load replaces the list.
      AtomicReference<List<String>> loaded = new AtomicReference<>();
      // The loader is given the account, so it lists only that account's cloud devices.
      activity.getLoaderManager().initLoader(0, null,
          new MyDevicesLoaderCallbacks(activity, new GcdCursorLoaderCallback() {
            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
              try {
                loaded.set(names(cursor, account));
              } catch (Exception e) {
                // onLoadFinished cannot throw checked exceptions, so a failed conversion is
                // rethrown as an AssertionError and fails the test.
                throw new AssertionError(e);
              }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {}
          }, account));
      GcdDeviceDiscovery discovery = GcdDeviceDiscovery.getRemoteInstance(account);
      SyncHost.install();

      discovery.start();
      // Running the requested sync stores the three registered devices, which the loader then
      // delivers.
      SyncHost.runRequestedSync(account, ContentProviderConstants.AUTHORITY);
      MainLooper.idleUntil("three devices",
          () -> loaded.get() != null && loaded.get().size() == 3);
      assertEquals(Arrays.asList("Attic", "Hall", "Kitchen"), loaded.get());

      // Kitchen is removed only on the cloud service, so the table keeps it until the next sync
      // drops it.
      cloud.service.removeDevice(kitchen.getId());
      discovery.start();
      SyncHost.runRequestedSync(account, ContentProviderConstants.AUTHORITY);
      // loaded is already set by the first load, so this condition only waits for a delivery of
      // two names.
      MainLooper.idleUntil("two devices", () -> loaded.get().size() == 2);
      assertEquals(Arrays.asList("Attic", "Hall"), loaded.get());
    } finally {
      cloud.stop();
    }
  }

  /**
   * Discovery runs from start until its sync ends or stop cancels it; a status observer hears the
   * sync start and end on the main thread.
   */
  @Test
  public void runsUntilTheSyncEndsOrStopAndObserversHearOnTheMainThread() throws Exception {
    Account account = new Account("owner@example.com", "com.google");
    Cloud cloud = new Cloud(account);
    GcdDeviceDiscovery discovery = GcdDeviceDiscovery.getRemoteInstance(account);
    List<Looper> heardOn = new CopyOnWriteArrayList<>();
    // Records the looper each notification runs on, so the test can check that it is the main one.
    GcdDeviceDiscovery.DiscoveryStatusObserver observer = () -> heardOn.add(Looper.myLooper());
    try {
      SyncHost.install();
      discovery.addStatusObserver(observer);

      discovery.start();
      // Discovery is running right after start, before its sync has run.
      assertTrue(discovery.isRunning());
      SyncHost.runRequestedSync(account, ContentProviderConstants.AUTHORITY);
      // Once runRequestedSync returns, the sync's end has already turned discovery off.
      assertFalse(discovery.isRunning());
      // Two notifications are expected, one for the sync's start and one for its end, and both
      // must come on the main looper.
      MainLooper.idleUntil("the sync's start and end", () -> heardOn.size() == 2);
      assertEquals(Arrays.asList(Looper.getMainLooper(), Looper.getMainLooper()), heardOn);

      discovery.start();
      assertTrue(discovery.isRunning());
      // Here stop ends a run whose sync was never run.
      discovery.stop();
      assertFalse(discovery.isRunning());
    } finally {
      // Removed in finally, so the observer is not left registered on the discovery instance when
      // an assertion fails.
      discovery.removeStatusObserver(observer);
      cloud.stop();
    }
  }
}
