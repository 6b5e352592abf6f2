/*
 * Checks the discovery database through the application's ContentResolver. TableDao writes rows of
 * cloud devices, local Privet devices and Wi-Fi devices, and loaders or view queries read them
 * back into GoogleConnectedDevice values. Cloud rows are written per account with DeviceConverter
 * and local rows with PrivetDeviceConverter. Reads use the matching
 * GoogleConnectedDeviceConverter: per account for the own-devices loader, local-only for the
 * new-devices loader and the in-range view. Loaders are made with onCreateLoader and run on the
 * test thread with loadInBackground, so their callbacks are never used.
 */
package com.google.android.apps.gcd.discovery.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;

import com.google.android.apps.gcd.discovery.cursors.GcdCursorLoaderCallback;
import com.google.android.apps.gcd.discovery.cursors.MyDevicesLoaderCallbacks;
import com.google.android.apps.gcd.discovery.cursors.PrivetDevicesLoaderCallbacks;
import com.google.android.apps.gcd.discovery.data.GoogleConnectedDevice;
import com.google.android.apps.gcd.discovery.data.PrivetDevice;
import com.google.android.apps.gcd.discovery.data.PrivetInfo;
import com.google.android.apps.gcd.discovery.data.WifiPrivetDevice;
import com.google.android.apps.gcd.discovery.db.base.DbColumn;
import com.google.android.apps.gcd.discovery.db.base.DbTable;
import com.google.android.apps.gcd.discovery.db.base.DbView;
import com.google.android.apps.gcd.discovery.db.converters.Converter;
import com.google.android.apps.gcd.discovery.db.converters.DeviceConverter;
import com.google.android.apps.gcd.discovery.db.converters.GoogleConnectedDeviceConverter;
import com.google.android.apps.gcd.discovery.db.converters.PrivetDeviceConverter;
import com.google.android.apps.gcd.discovery.db.converters.WifiPrivetDeviceConverter;
import com.google.android.apps.gcd.discovery.db.tables.TableDao;
import com.google.android.apps.gcd.discovery.db.tables.TableQuery;
import com.google.android.apps.gcd.discovery.db.tables.ViewQuery;
import com.google.android.apps.gcd.discovery.utils.JsonConverter;
import com.google.api.services.clouddevices.model.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The tables, views, converters and loaders of the discovery database, through the library's
 * content provider as the host creates it from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryDatabaseTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final ContentResolver resolver = context.getContentResolver();
  private final TableDao dao = new TableDao();
  /**
   * Two accounts, so the own-devices test can show that another account's cloud rows stay out of
   * the owner's list.
   */
  private final Account owner = new Account("owner@example.com", "com.google");
  private final Account other = new Account("other@example.com", "com.google");

  private static Device cloudDevice(String id) {
    // Id, name and display name all follow the id: cloud-1 gives the name Speaker cloud-1.
    return new Device().setId(id).setName("Speaker " + id).setDisplayName("Speaker " + id);
  }

  /**
   * A local device as discovery stores it, with the info its /privet/info gave: a v3 device named
   * like its service, with the given further JSON members.
   */
  private static PrivetDevice localDevice(String name, String moreInfo) throws Exception {
    PrivetDevice device = new PrivetDevice(name, "127.0.0.3", 8080);
    // moreInfo must start with a comma, since it is pasted after the name member:
    // localDevice("Kitchen", ",\"gcd\":{\"id\":\"cloud-1\"}") gives
    // {"version":"3.0","name":"Kitchen","gcd":{"id":"cloud-1"}}, and an empty moreInfo leaves only
    // version and name.
    device.setPrivetInfo(JsonConverter.newJsonConverterInstance().deserialize(
        "{\"version\":\"3.0\",\"name\":\"" + name + "\"" + moreInfo + "}", PrivetInfo.class));
    return device;
  }

  private static WifiPrivetDevice wifiDevice(String ssid) {
    WifiPrivetDevice device = new WifiPrivetDevice();
    device.setSsid(ssid);
    // The name is the SSID up to its first dot, so Attic.ABcdeXYprv gives Attic. An SSID without a
    // dot makes indexOf return -1, and substring then throws.
    device.setName(ssid.substring(0, ssid.indexOf('.')));
    device.setType("AB");
    return device;
  }

  /**
   * Converts every row from the cursor's current position to its end and then closes the cursor,
   * so a cursor can be passed only once. A new cursor sits before its first row, so the first
   * moveToNext reaches row zero.
   */
  private static <T> List<T> all(Cursor cursor, Converter<T> converter) throws Exception {
    List<T> result = new ArrayList<>();
    while (cursor.moveToNext()) {
      result.add(converter.fromCursor(cursor));
    }
    cursor.close();
    return result;
  }

  /**
   * Callbacks that ignore every event, because the tests call loadInBackground themselves and
   * never start the loader.
   */
  private static final GcdCursorLoaderCallback NO_CALLBACK = new GcdCursorLoaderCallback() {
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {}

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}
  };

  @Test
  public void ownDevicesLoaderJoinsLocalDataToTheCloudDevicesOfTheAccount() throws Exception {
    // The owner gets cloud-1 and cloud-2, the other account gets cloud-3.
    dao.sync(resolver, new TableQuery(DbTable.DEVICES).withAccount(owner),
        new DeviceConverter(owner), Arrays.asList(cloudDevice("cloud-1"), cloudDevice("cloud-2")));
    dao.sync(resolver, new TableQuery(DbTable.DEVICES).withAccount(other),
        new DeviceConverter(other), Arrays.asList(cloudDevice("cloud-3")));
    // Local rows carry no account and point at a cloud device through the id in their gcd member:
    // Kitchen at the owner's cloud-1, Hall at the other account's cloud-3.
    dao.bulkInsert(resolver, new TableQuery(DbTable.LOCAL_DEVICES), new PrivetDeviceConverter(),
        Arrays.asList(
            localDevice("Kitchen", ",\"gcd\":{\"id\":\"cloud-1\"}"),
            localDevice("Hall", ",\"gcd\":{\"id\":\"cloud-3\"}")));

    CursorLoader loader = (CursorLoader) new MyDevicesLoaderCallbacks(context, NO_CALLBACK, owner)
        .onCreateLoader(0, null);
    List<GoogleConnectedDevice> devices = all(loader.loadInBackground(),
        GoogleConnectedDeviceConverter.createInstance(owner));

    // Only the owner's two cloud devices come back. cloud-3 is left out, and with it the local
    // Hall that points to it.
    assertEquals(2, devices.size());
    for (GoogleConnectedDevice device : devices) {
      if (device.getGcdDevice().getId().equals("cloud-1")) {
        assertEquals("Kitchen", device.getPrivetDevice().getPrivetInfo().getName());
      } else {
        assertEquals("cloud-2", device.getGcdDevice().getId());
        // cloud-2 has no local row pointing at it, so it comes without a Privet device.
        assertFalse(device.hasPrivetDevice());
      }
    }
  }

  @Test
  public void newDevicesLoaderListsRegistrableLocalDevicesAndWifiDevicesTogether()
      throws Exception {
    // New lists the v3 setup start API and Old lists only the info API. Of these two, only New is
    // expected in the new-devices list.
    dao.bulkInsert(resolver, new TableQuery(DbTable.LOCAL_DEVICES), new PrivetDeviceConverter(),
        Arrays.asList(
            localDevice("New", ",\"api\":[\"/privet/v3/setup/start\"]"),
            localDevice("Old", ",\"api\":[\"/privet/info\"]")));
    dao.insert(resolver, new TableQuery(DbTable.WIFI_DEVICES), new WifiPrivetDeviceConverter(),
        wifiDevice("Attic.ABcdeXYprv"));

    CursorLoader loader = (CursorLoader) new PrivetDevicesLoaderCallbacks(context, NO_CALLBACK)
        .onCreateLoader(0, null);
    List<GoogleConnectedDevice> devices = all(loader.loadInBackground(),
        GoogleConnectedDeviceConverter.createInstanceLocalOnly());

    // The two rows are New and Attic, so the loader combines local and Wi-Fi devices and leaves
    // Old out.
    assertEquals(2, devices.size());
    List<String> names = new ArrayList<>();
    for (GoogleConnectedDevice device : devices) {
      assertFalse(device.hasGcdDevice());
      // Each row holds exactly one of a Privet device or a Wi-Fi device, never both and never
      // neither.
      assertTrue(device.hasPrivetDevice() != device.hasWifiPrivetDevice());
      // getName gives the name of whichever device the row holds: the Privet name for New, the
      // SSID prefix for Attic.
      names.add(device.getName());
    }
    Collections.sort(names);
    assertEquals(Arrays.asList("Attic", "New"), names);
  }

  @Test
  public void filtersOnOneTableOfAViewCombine() throws Exception {
    PrivetDeviceConverter converter = new PrivetDeviceConverter();
    // Kept so that its primary key can be computed for the exclusion below.
    PrivetDevice bobs = localDevice("Bob's speaker", "");
    dao.bulkInsert(resolver, new TableQuery(DbTable.LOCAL_DEVICES), converter, Arrays.asList(
        bobs, localDevice("Ann's speaker", ""), localDevice("Ann's radio", "")));

    // A text match together with an exclusion, on the local table of the in-range view.
    List<GoogleConnectedDevice> devices = all(dao.queryCursor(resolver,
        new ViewQuery(DbView.IN_RANGE_DEVICES_VIEW)
            .withQuery(DbTable.LOCAL_DEVICES, DbColumn.PRIVET_SERVICE_NAME, "speaker")
            .without(DbTable.LOCAL_DEVICES, DbColumn.ID, converter.getPrimaryKey(bobs))),
        GoogleConnectedDeviceConverter.createInstanceLocalOnly());

    // Of the three local rows, the text match keeps both speakers and the exclusion of Bob's key
    // then leaves only Ann's speaker, which shows that the two filters apply together.
    assertEquals(1, devices.size());
    assertEquals("Ann's speaker", devices.get(0).getPrivetDevice().getServiceName());
    // Two values of one column: either matches.
    assertEquals(2, all(dao.queryCursor(resolver, new ViewQuery(DbView.IN_RANGE_DEVICES_VIEW)
            .with(DbTable.LOCAL_DEVICES, DbColumn.PRIVET_SERVICE_NAME,
                Arrays.asList("Bob's speaker", "Ann's radio"))),
        GoogleConnectedDeviceConverter.createInstanceLocalOnly()).size());
  }
}
