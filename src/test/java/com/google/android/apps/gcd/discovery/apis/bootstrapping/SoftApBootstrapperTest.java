package com.google.android.apps.gcd.discovery.apis.bootstrapping;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.android.apps.gcd.discovery.MainLooper;
import com.google.android.apps.gcd.discovery.data.GoogleConnectedDevice;
import com.google.android.apps.gcd.discovery.data.PrivetDevice;
import com.google.android.apps.gcd.discovery.data.PrivetSetupStartWifi;
import com.google.android.apps.gcd.discovery.data.WifiPrivetDevice;
import com.google.android.apps.gcd.discovery.data.responses.Response;
import com.syriren.wifi.CustomWifiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import devices.privet.FakePrivetDevice;

/**
 * Set-up of a new Privet device found as a soft-AP network: the phone (on HomeNet, address
 * 127.0.0.1) joins the device's network, finds the device there by mDNS on lo, pairs, sends it the
 * home network and goes back to HomeNet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoftApBootstrapperTest.JoiningWifiManagerShadow.class)
public class SoftApBootstrapperTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
  private FakePrivetDevice device;
  /**
   * The id that addNetwork returned for HomeNet, which the connection must show again once set-up
   * is over.
   */
  private int homeId;

  /**
   * Robolectric joins the last enabled network on reconnect(); here reassociate() does the same.
   * Joining sets a DHCP address of 1.0.0.127 (127.0.0.1 in the wrong byte order), so it is set to
   * the phone's loopback address instead.
   */
  @Implements(WifiManager.class)
  public static class JoiningWifiManagerShadow extends ShadowWifiManager {
    @Implementation
    protected boolean reassociate() {
      return reconnect();
    }

    @Implementation
    @Override
    protected void connect(WifiConfiguration config, WifiManager.ActionListener listener) {
      // The base shadow does the join first; only the DHCP info it leaves is replaced afterwards.
      super.connect(config, listener);
      DhcpInfo dhcp = new DhcpInfo();
      dhcp.ipAddress = 0x0100007F; // 127.0.0.1, first octet in the lowest byte
      setDhcpInfo(dhcp);
    }
  }

  @Before
  public void onHomeNetwork() throws Exception {
    // CustomWifiManager is a process-wide singleton; each test has its own WifiManager.
    Field instance = CustomWifiManager.class.getDeclaredField("mInstance");
    instance.setAccessible(true);
    // Clears the static instance so that the next getInstance builds one around this test's
    // WifiManager.
    instance.set(null, null);
    WifiConfiguration home = new WifiConfiguration();
    // Configured SSIDs are held in quotes, while the connection info below takes the bare name.
    home.SSID = "\"HomeNet\"";
    homeId = wifi.addNetwork(home);
    WifiInfo info = ShadowWifiInfo.newInstance();
    // The connection info has the same network id as the added configuration, so the phone counts
    // as on HomeNet.
    shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
    shadowOf(info).setSSID("HomeNet");
    shadowOf(info).setNetworkId(homeId);
    shadowOf(wifi).setConnectionInfo(info);
    // Also marks Wi-Fi as connected, so connectivity checks agree with the connection info.
    shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
        .setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
            NetworkInfo.State.CONNECTED));
    // pinCode is the only pairing mode, so the single 1234 answer in setUpFromSoftAp completes
    // pairing.
    device = new FakePrivetDevice("127.0.0.3", "Attic", "1234", Arrays.asList("pinCode"), null,
        null);
  }

  @After
  public void stopDevice() {
    device.stop();
  }

  /**
   * Replaces the scan results with one entry per ssid; the BSSID ends in the index, e.g.
   * 00:11:22:33:44:01 for the second, at -40 dBm on 2412 MHz.
   */
  private void inRange(String... ssids) {
    ScanResult[] results = new ScanResult[ssids.length];
    for (int i = 0; i < ssids.length; i++) {
      results[i] = ShadowScanResult.newInstance(ssids[i], "00:11:22:33:44:0" + i, "[ESS]", -40,
          2412);
    }
    shadowOf(wifi).setScanResults(Arrays.asList(results));
  }

  /** Sets up the device found as its soft-AP network, confirming the pairing code when asked. */
  private Response<PrivetDevice> setUpFromSoftAp() {
    // The device as a scan gives it: its soft-AP ssid, name and a type, with no address yet.
    WifiPrivetDevice wifiDevice = new WifiPrivetDevice();
    wifiDevice.setSsid(device.softApSsid());
    wifiDevice.setName(device.name());
    wifiDevice.setType("AB");
    GoogleConnectedDevice connectedDevice = new GoogleConnectedDevice();
    connectedDevice.setWifiPrivetDevice(wifiDevice);
    PrivetSetupStartWifi homeNetwork = new PrivetSetupStartWifi();
    homeNetwork.setSsid("HomeNet");
    homeNetwork.setPassphrase("secret");
    // A null account, so no cloud registration is part of this set-up.
    DeviceBootstrapperImpl bootstrapper =
        new DeviceBootstrapperImpl(null, connectedDevice, homeNetwork);
    AtomicReference<Response<PrivetDevice>> result = new AtomicReference<>();
    bootstrapper.start(context, new DeviceBootstrapper.DeviceBootstrapperCallback() {
      @Override
      public void onConfirmationRequested(String pairingMode, int pairingAttempt) {
        // Confirms from inside the callback, as soon as the code is asked for.
        bootstrapper.confirmCode("1234".getBytes());
      }

      @Override
      public void onResult(Response<PrivetDevice> response) {
        result.set(response);
      }
    });
    MainLooper.idleUntil("result", () -> result.get() != null);
    return result.get();
  }

  @Test
  public void deviceOnItsSoftApIsPairedAndJoinsTheHomeNetwork() throws Exception {
    // Announced before the scan shows the soft AP, so that the device can be found by mDNS once
    // the phone is on its network.
    device.announce();
    inRange("HomeNet", device.softApSsid());

    Response<PrivetDevice> result = setUpFromSoftAp();

    assertTrue(String.valueOf(result.getError()), result.isSuccess());
    assertEquals(device.address(), result.getSuccess().getHostAddress());
    assertArrayEquals(new String[] {"HomeNet", "secret"}, device.wifi());
    // The phone is back on HomeNet and has forgotten the device's network.
    assertEquals(homeId, wifi.getConnectionInfo().getNetworkId());
    assertEquals("HomeNet", CustomWifiManager.getSafeSSID(wifi.getConnectionInfo().getSSID()));
    for (WifiConfiguration configuration : wifi.getConfiguredNetworks()) {
      assertFalse(configuration.SSID.contains(device.softApSsid()));
    }
  }

  @Test
  public void withoutAnOldNetworkSetUpEndsOnceTheSoftApIsForgotten() throws Exception {
    // -1 and UNKNOWN_SSID are how WifiManager reports no current network, so there is no earlier
    // network to return to.
    shadowOf(wifi.getConnectionInfo()).setNetworkId(-1);
    shadowOf(wifi.getConnectionInfo()).setSSID(WifiManager.UNKNOWN_SSID);
    device.announce();
    inRange("HomeNet", device.softApSsid());

    Response<PrivetDevice> result = setUpFromSoftAp();

    assertTrue(String.valueOf(result.getError()), result.isSuccess());
    assertArrayEquals(new String[] {"HomeNet", "secret"}, device.wifi());
    for (WifiConfiguration configuration : wifi.getConfiguredNetworks()) {
      assertFalse(configuration.SSID.contains(device.softApSsid()));
    }
  }

  @Test
  public void softApThatCameInRangeSinceTheLastRefreshIsJoined() throws Exception {
    // CustomWifiManager is created while only HomeNet is in range, so its first view lacks the
    // soft AP; the later inRange adds it, and set-up has to use that newer scan.
    inRange("HomeNet");
    CustomWifiManager.getInstance(context);
    device.announce();
    inRange("HomeNet", device.softApSsid());

    Response<PrivetDevice> result = setUpFromSoftAp();

    assertTrue(String.valueOf(result.getError()), result.isSuccess());
  }

  @Test
  public void softApOutOfRangeEndsWithAnError() {
    inRange("HomeNet");

    Response<PrivetDevice> result = setUpFromSoftAp();

    // The error names the soft-AP ssid, and because the phone never joined, the device received no
    // request at all.
    assertEquals("Cannot connect to " + device.softApSsid(), result.getError().getMessage());
    assertTrue(device.requests.isEmpty());
  }
}
