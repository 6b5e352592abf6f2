package com.syriren.philips.HCWeSet.setup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Arrays;

/**
 * Set-up of a new speaker over its soft-AP, through the screens: the speaker's network is picked,
 * the home network's password typed, the configuring screen joins the soft-AP (its gateway is the
 * speaker), gets a connect ID, sends connect_ap, returns home and finds the speaker by mDNS; then
 * the speaker is named, updated with the new software it has, and all is done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NewSpeakerConfigAsyncTaskTest.SoftApWifiManagerShadow.class)
public class NewSpeakerConfigAsyncTaskTest {
    private static final ScanResult HOME = ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:01", "[WPA2-PSK-CCMP][ESS]", -40, 2412);
    private static final ScanResult SPEAKER = ShadowScanResult.newInstance("PHL_Kitchen_BAR", "00:11:22:33:44:02", "[ESS]", -50, 2437);

    private FakeSpeaker speaker;
    private ActivityController<SetupActivity> app;

    @After
    public void tearDown() throws Exception {
        try {
            Screens.finish(app);
        } finally {
            if (speaker != null) speaker.stop();
        }
    }

    @Test
    public void setsUpSpeakerThroughSoftAP() throws Exception {
        speaker = new FakeSpeaker(Screens.SPEAKER_IP, "Kitchen", "BAR");
        speaker.start();
        app = Screens.start();
        SetupActivity setup = app.get();
        WifiManager wifi = (WifiManager) setup.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi.getConnectionInfo()).setSSID("HomeNet");
        shadowOf(wifi).setScanResults(Arrays.asList(HOME, SPEAKER));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // WifiTool asks the activity's ConnectivityManager whether Wi-Fi is connected.
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) setup.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected);

        Screens.sendHomeWifiToSpeaker(setup, "pass word");
        assertEquals(State.PHILIPS_SPEAKER_CONFIGING, Screens.state(setup));

        Screens.awaitScreen(setup, NameFragment.class);
        assertEquals(7, NewSpeakerConfigAsyncTask.ConfigState);
        assertEquals(Screens.SPEAKER_IP, PHILIPS_UI.curSpk_IP);
        assertEquals("[\"HomeNet\",\"pass word\"]", speaker.value(FakeSpeaker.CONNECT_AP));
        assertEquals(Screens.PHONE_IP, speaker.last(FakeSpeaker.CONNECT_AP).getString("CONNECTID"));
        ((EditText) Screens.view(setup, R.id.name)).setText("Living Room");
        Screens.click(setup, R.id.btn_next);

        Screens.awaitScreen(setup, philips_UpdatingFragment.class);
        assertEquals(State.PHILIPS_SOFTWARE_UPDATING, Screens.state(setup));
        assertEquals("Living Room", speaker.value(FakeSpeaker.DEVICE_INFO + "/CastName"));
        assertEquals(Screens.PHONE_IP, speaker.last(FakeSpeaker.DEVICE_INFO + "/CastName").getString("CONNECTID"));
        Screens.awaitScreen(setup, PhilipsAllDoneFragment.class);
        assertEquals(State.PHILIPS_ALL_DONE, Screens.state(setup));
        assertEquals(FakeSpeaker.NEW_SOFTWARE, speaker.deviceInfo()[PHILIPS_UI.Pos_SysVersion]);
    }

    /**
     * Robolectric's reconnect() joins the last enabled network (SSID, CONNECTED); its DHCP gateway
     * is replaced by the soft-AP's: the speaker stand-in on 127.0.0.2.
     */
    @Implements(WifiManager.class)
    public static class SoftApWifiManagerShadow extends ShadowWifiManager {
        @Implementation
        @Override
        protected void connect(WifiConfiguration config, WifiManager.ActionListener listener) {
            super.connect(config, listener);
            DhcpInfo dhcp = new DhcpInfo();
            dhcp.gateway = 0x0200007F; // 127.0.0.2, first octet in the lowest byte
            setDhcpInfo(dhcp);
        }
    }
}
