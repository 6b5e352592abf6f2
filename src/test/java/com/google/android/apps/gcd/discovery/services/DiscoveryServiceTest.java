/*
 * Checks what DiscoveryService writes to its tables when its discovery callbacks fire. One test
 * attaches a DnsDiscoveryManager to the service as its listener, points it at a FakePrivetDevice
 * that announces over mDNS, runs the main looper until the LOCAL_DEVICES row appears and later
 * disappears, and records the service's state broadcasts. The other test passes sets of SSIDs
 * straight to onWifiNetworksFound and onWifiNetworksLost and then reads WIFI_DEVICES. Both tests
 * read their results back through rows, and each starts with a new service from createService.
 */
package com.google.android.apps.gcd.discovery.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.google.android.apps.gcd.discovery.MainLooper;
import com.google.android.apps.gcd.discovery.data.PrivetDevice;
import com.google.android.apps.gcd.discovery.data.WifiPrivetDevice;
import com.google.android.apps.gcd.discovery.db.base.DbColumn;
import com.google.android.apps.gcd.discovery.db.base.DbTable;
import com.google.android.apps.gcd.discovery.db.converters.Converter;
import com.google.android.apps.gcd.discovery.db.converters.PrivetDeviceConverter;
import com.google.android.apps.gcd.discovery.db.converters.WifiPrivetDeviceConverter;
import com.google.android.apps.gcd.discovery.db.tables.TableDao;
import com.google.android.apps.gcd.discovery.db.tables.TableQuery;
import com.google.android.apps.gcd.discovery.utils.DnsDiscoveryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import devices.privet.FakePrivetDevice;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * What DiscoveryService stores for the devices its discovery managers report. mDNS runs for real
 * on the loopback interface: the library's DnsDiscoveryManager on 127.0.0.1 finds a device stand-in
 * that announces itself from 127.0.0.3. startDiscovery itself is not run: it needs a
 * connected Wi-Fi network and starts the app's Wi-Fi scanning thread.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryServiceTest {
  /**
   * Every table read goes through the Robolectric application's ContentResolver.
   */
  private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
  private DiscoveryService service;

  @Before
  public void createService() {
    // setupService builds the service and runs its onCreate, so it can take callbacks at once.
    service = Robolectric.setupService(DiscoveryService.class);
  }

  /**
   * Reads every row of the table in cursor order and converts each one with the given converter. A
   * failure in the query or in a conversion becomes an AssertionError, so callers need no throws
   * clause. The try-with-resources block closes the cursor in every case.
   */
  private <T> List<T> rows(DbTable table, Converter<T> converter) {
    List<T> result = new ArrayList<>();
    try (Cursor cursor = new TableDao().queryCursor(resolver, new TableQuery(table))) {
      while (cursor.moveToNext()) {
        result.add(converter.fromCursor(cursor));
      }
    } catch (Exception e) {
      throw new AssertionError(e);
    }
    return result;
  }

  /**
   * Scans LOCAL_DEVICES for the service name. It returns null when no row matches, and the polling
   * conditions use that null to tell a present device from a gone one. If two rows share the name,
   * the first in cursor order wins.
   */
  private PrivetDevice storedDevice(String serviceName) {
    for (PrivetDevice device : rows(DbTable.LOCAL_DEVICES, new PrivetDeviceConverter())) {
      if (device.getServiceName().equals(serviceName)) {
        return device;
      }
    }
    return null;
  }

  /** The running flags of the service's state broadcasts, in order. */
  private final List<Boolean> runningStates = new ArrayList<>();

  /**
   * Appends the running flag of each DISCOVERY_STATE_CHANGE_ACTION broadcast, taking false when
   * the extra is missing. Because the receiver is not exported, only broadcasts sent from inside
   * the app reach it.
   */
  private void listenForStateBroadcasts() {
    RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        runningStates.add(intent.getBooleanExtra(DiscoveryService.DISCOVERY_RUNNING_KEY, false));
      }
    }, new IntentFilter(DiscoveryService.DISCOVERY_STATE_CHANGE_ACTION),
        Context.RECEIVER_NOT_EXPORTED);
  }

  @Test
  public void deviceFoundByMdnsIsStoredWithItsInfoAndRemovedWhenItLeaves() throws Exception {
    // The name given here is both the service name that storedDevice searches for and the name the
    // test expects in the stored privet info.
    FakePrivetDevice device = new FakePrivetDevice("127.0.0.3", "Fake speaker", "1234",
        Arrays.asList("pinCode"), "Home", null);
    DnsDiscoveryManager mdns = new DnsDiscoveryManager("_privet._tcp.local.", service);
    // Listening starts before discovery so that the running=true broadcast is not missed.
    listenForStateBroadcasts();
    try {
      device.announce();

      mdns.startDiscovery(InetAddress.getByName("127.0.0.1"));
      // The row is written only after the device is resolved and its info is fetched, so the main
      // looper runs until the row is there instead of the test asserting at once.
      MainLooper.idleUntil("device row", () -> storedDevice("Fake speaker") != null);

      PrivetDevice stored = storedDevice("Fake speaker");
      assertEquals(device.address(), stored.getHostAddress());
      assertEquals(device.httpPort(), stored.getPort());
      assertEquals("Fake speaker", stored.getPrivetInfo().getName());
      // The service fetched /privet/info from the device with the query client=android. Only the
      // first such request is checked.
      assertEquals("client=android", device.requestsTo("/privet/info").get(0).query);

      // Stopping the device takes it off the network, and the service has to turn that into
      // removing the row.
      device.stop();
      MainLooper.idleUntil("row removal", () -> storedDevice("Fake speaker") == null);
    } finally {
      // Runs even after a failed assertion, so discovery and the device never outlive the test.
      // The wait ends only once a stopped broadcast has arrived and the manager reports that it is
      // not running. device.stop() can run here a second time, so it has to tolerate an earlier
      // stop.
      mdns.stopDiscovery();
      MainLooper.idleUntil("mDNS stop",
          () -> runningStates.contains(false) && !mdns.isDiscoveryRunning());
      device.stop();
    }
    // Exactly one start broadcast followed by one stop broadcast. A repeated true or false fails
    // this check.
    assertEquals(Arrays.asList(true, false), runningStates);
  }

  @Test
  public void softApSsidsOfPrivetDevicesAreStoredAsWifiDevices() {
    // Only the SSID in the dotted form is stored, and "Home network" is dropped. The assertions
    // show the name taken as the text before the dot ("Attic") and the type as the first two
    // characters after it ("AB").
    service.onWifiNetworksFound(new HashSet<>(Arrays.asList("Attic.ABcdeXYprv", "Home network")));

    List<WifiPrivetDevice> found = rows(DbTable.WIFI_DEVICES, new WifiPrivetDeviceConverter());
    assertEquals(1, found.size());
    assertEquals("Attic.ABcdeXYprv", found.get(0).getSsid());
    assertEquals("Attic", found.get(0).getName());
    assertEquals("AB", found.get(0).getType());

    // A lost set holding only that SSID removes its row, which leaves the table empty.
    service.onWifiNetworksLost(new HashSet<>(Arrays.asList("Attic.ABcdeXYprv")));
    assertTrue(rows(DbTable.WIFI_DEVICES, new WifiPrivetDeviceConverter()).isEmpty());
  }
}
