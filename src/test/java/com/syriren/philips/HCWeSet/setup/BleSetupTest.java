/*
 * Runs the BLE path of speaker setup. setUp turns on enable_BLE_config, starts the app with
 * Screens.start and makes the phone appear connected to HomeNet, with HomeNet and a speaker SSID
 * in its scan results. It also grants coarse location and declares BLE support. The main test
 * starts a FakeSpeaker at Screens.SPEAKER_IP and a SpeakerGatt for it, sends the home credentials
 * through the screens and waits for the name screen. tearDown clears the static flag and stops the
 * app, the radio and the speaker inside finally, so a failure in one does not leave the others
 * running.
 */
package com.syriren.philips.HCWeSet.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;

/**
 * Set-up of a new speaker over BLE (PHILIPS_UI.enable_BLE_config on): the phone stays on its
 * network, the home network's credentials go to the speaker's GATT service, and the speaker is
 * then found on the network by mDNS.
 */
@RunWith(RobolectricTestRunner.class)
// Should the app join the soft-AP all the same, its gateway is the speaker on loopback.
@Config(shadows = NewSpeakerConfigAsyncTaskTest.SoftApWifiManagerShadow.class)
public class BleSetupTest {
    /**
     * HOME is WPA2-secured, so the flow asks for its password. The open SPEAKER network carries
     * the same name and type, "Kitchen" and "BAR", that the FakeSpeaker uses.
     */
    private static final ScanResult HOME = ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:01", "[WPA2-PSK-CCMP][ESS]", -40, 2412);
    private static final ScanResult SPEAKER = ShadowScanResult.newInstance("PHL_Kitchen_BAR", "00:11:22:33:44:02", "[ESS]", -50, 2437);

    private FakeSpeaker speaker;
    private SpeakerGatt radio;
    private ActivityController<SetupActivity> app;
    private SetupActivity setup;
    private WifiManager wifi;

    @Before
    public void setUp() throws Exception {
        // A static flag, which is why tearDown sets it back to false.
        PHILIPS_UI.enable_BLE_config = true;
        app = Screens.start();
        setup = app.get();
        wifi = (WifiManager) setup.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The phone reports HomeNet as its current network, and that network's credentials are the
        // ones the test expects the speaker to get.
        shadowOf(wifi.getConnectionInfo()).setSSID("HomeNet");
        shadowOf(wifi).setScanResults(Arrays.asList(HOME, SPEAKER));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(setup.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    @After
    public void tearDown() throws Exception {
        // The flag is cleared first, so it is off even when finishing the app throws.
        PHILIPS_UI.enable_BLE_config = false;
        try {
            Screens.finish(app);
        } finally {
            // Both can be null, because wifiScreenWithBluetoothOffAsksForBluetooth creates neither
            // of them.
            if (radio != null) radio.stop();
            if (speaker != null) speaker.stop();
        }
    }

    @Test
    public void setsUpSpeakerOverBle() throws Exception {
        speaker = new FakeSpeaker(Screens.SPEAKER_IP, "Kitchen", "BAR");
        speaker.start();
        radio = new SpeakerGatt(speaker, "00:11:22:33:44:03", "Kitchen_BAR");
        radio.start();
        // With Bluetooth off, the flow goes to the no-Bluetooth screen instead, as the second test
        // shows.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        // The quotes in the password test how it is escaped on its way to the speaker.
        Screens.sendHomeWifiToSpeaker(setup, "pass \"word\"");

        Screens.awaitScreen(setup, NameFragment.class);
        assertEquals(State.SELECT_NAME, Screens.state(setup));
        assertEquals(7, NewSpeakerConfigAsyncTask.ConfigState);
        // The speaker receives a JSON array of SSID and password, with the password's quotes
        // backslash-escaped.
        assertEquals("[\"HomeNet\",\"pass \\\"word\\\"\"]", speaker.value(FakeSpeaker.CONNECT_AP));
        // The request's CONNECTID carries the phone's address.
        assertEquals(Screens.PHONE_IP, speaker.last(FakeSpeaker.CONNECT_AP).getString("CONNECTID"));
        assertEquals(Screens.SPEAKER_IP, PHILIPS_UI.curSpk_IP);
        // No configured networks means the phone never joined the speaker's open network.
        assertTrue("the phone joined no other network", wifi.getConfiguredNetworks().isEmpty());
    }

    @Test
    public void wifiScreenWithBluetoothOffAsksForBluetooth() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // jumpTo goes straight to Wi-Fi selection, and a password is typed because HomeNet needs
        // one.
        Screens.jumpTo(setup, State.SELECT_WIFI);
        ((EditText) Screens.view(setup, R.id.password)).setText("pass word");
        Screens.click(setup, R.id.action_next);

        Screens.awaitScreen(setup, philips_NoBluetoothFragment.class);
        assertEquals(State.PHILIPS_NO_BLUETOOTH, Screens.state(setup));
    }
}
