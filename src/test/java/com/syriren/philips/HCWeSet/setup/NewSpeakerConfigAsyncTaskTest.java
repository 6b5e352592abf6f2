package com.syriren.philips.HCWeSet.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.syriren.philips.HCWeSet.PHILIPS_UI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The soft-AP job end to end against FakeSpeaker: join the soft-AP (its gateway is the speaker),
 * connect ID, connect_ap with the home network, back to the home network, find the speaker by mDNS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NewSpeakerConfigAsyncTaskTest.SoftApWifiManagerShadow.class)
public class NewSpeakerConfigAsyncTaskTest {
    private FakeSpeaker speaker;

    @After
    public void tearDown() {
        if (speaker != null) speaker.stop();
        PHILIPS_UI.NET_INTERFACE_NAME = null;
    }

    @Test
    public void configuresSpeakerThroughSoftAP() throws Exception {
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).get();
        PHILIPS_UI.activity = activity;
        PHILIPS_UI.NET_INTERFACE_NAME = "lo";
        PHILIPS_UI.spkeaker_softAP_name = "PHL_Kitchen_BAR";
        PHILIPS_UI.PHONE_SSID = "HomeNet";
        PHILIPS_UI.JoinSSID = "HomeNet";
        PHILIPS_UI.JoinSSID_Password = "pass word";
        PHILIPS_UI.JoinSSID_Capability = "[WPA2-PSK-CCMP][ESS]";
        speaker = new FakeSpeaker("Kitchen_ToS_NO_NOSWA_BAR");
        speaker.start();

        // WifiTool asks the activity's ConnectivityManager whether Wi-Fi is connected.
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected);

        boolean[] finished = {false};
        NewSpeakerConfigAsyncTask task = new NewSpeakerConfigAsyncTask(() -> finished[0] = true);
        task.setActivity(activity);
        task.execute("", "", "", "");
        for (long end = System.currentTimeMillis() + 90000; !finished[0] && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertTrue(finished[0]);
        assertEquals(7, NewSpeakerConfigAsyncTask.ConfigState);
        assertEquals("127.0.0.2", PHILIPS_UI.curSpk_IP);
        assertEquals("[\"HomeNet\",\"pass word\"]", speaker.value("/audio_feature/wifi_setting/connect_ap"));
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
