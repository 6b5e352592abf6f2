/*
 * Drives the wireless set-up path of SetupActivity up to the choice of a speaker's own network,
 * using Robolectric's WifiManager shadow for scan results and the activity shadow for permission
 * requests. The single test sets a home and a speaker scan result, checks that the first tap on
 * wireless only asks for location and that the second, after the grant, lists one speaker. Picking
 * it fills the PHILIPS_UI fields for the chosen soft-AP; removing it from the scan and going back
 * must end on the no-speaker screen.
 */
package com.syriren.philips.HCWeSet.setup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;

/**
 * Finding a new speaker's own Wi-Fi network: wireless set-up asks for the location permission,
 * the scan lists only speaker networks, and a tap picks one; a scan without any ends on the
 * no-speaker screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SoftApDiscoveryTest {
    /**
     * HOME is secured and must stay off the list; SPEAKER is open and its SSID carries the name
     * "Kitchen" and type "BAR" that the asserts read back.
     */
    private static final ScanResult HOME = ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:01", "[WPA2-PSK-CCMP][ESS]", -40, 2412);
    private static final ScanResult SPEAKER = ShadowScanResult.newInstance("PHL_Kitchen_BAR", "00:11:22:33:44:02", "[ESS]", -50, 2437);

    private ActivityController<SetupActivity> app;

    @After
    public void tearDown() throws Exception {
        // Waits for the scan threads the discovery screen started, so none leaks into the next
        // test.
        Screens.finish(app);
    }

    @Test
    public void listsOnlySpeakerNetworksAndPicksOne() throws Exception {
        app = Screens.start();
        SetupActivity setup = app.get();
        WifiManager wifi = (WifiManager) setup.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Set before wireless is picked so the first scan already sees both networks.
        shadowOf(wifi).setScanResults(Arrays.asList(HOME, SPEAKER));
        Screens.jumpTo(setup, State.PHILIPS_NET_TYPE);

        Screens.click(setup, R.id.btn_wireless);
        // Without the location permission the tap only requests it and the state stays on the
        // network-type screen.
        assertEquals(State.PHILIPS_NET_TYPE, Screens.state(setup));
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(setup).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The same tap again, now with the permission granted, opens discovery.
        Screens.click(setup, R.id.btn_wireless);
        assertTrue(Screens.screen(setup) instanceof Philips_DiscoveryFragment);
        assertEquals(State.DISCOVERY, Screens.state(setup));

        ListView list = (ListView) Screens.view(setup, R.id.listViewSpeakers);
        // The adapter is null until the scan result is shown, so it is checked before the count.
        Screens.await("the speaker row", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.speakerName);
        assertEquals("Kitchen", name.getText().toString());
        // The status line is the two single-speaker strings joined by the count with two spaces on
        // each side.
        assertEquals(setup.getString(R.string.setup_discovery_successful_part1_single) + "  1  "
                        + setup.getString(R.string.setup_discovery_successful_part2_single),
                ((TextView) Screens.view(setup, R.id.finding_speakers)).getText().toString());
        Screens.tapRow(setup, R.id.listViewSpeakers, 0);
        assertTrue(Screens.screen(setup) instanceof philips_WifiFragment);
        assertEquals(State.SELECT_WIFI, Screens.state(setup));
        // The pick records the soft-AP's SSID, its BSSID and the type taken from the SSID.
        assertEquals("PHL_Kitchen_BAR", PHILIPS_UI.spkeaker_softAP_name);
        assertEquals("00:11:22:33:44:02", PHILIPS_UI.curConfiging_speaker_BSSID);
        assertEquals("BAR", PHILIPS_UI.SPEAKER_TYPE);
        assertEquals("PHL_Kitchen_BAR", setup.getPhilipsDevice());

        // The speaker's network is gone when the user goes back to search again.
        shadowOf(wifi).setScanResults(Arrays.asList(HOME));
        // Back returns to discovery at once; the new search then finds only HOME and moves on by
        // itself.
        setup.onBackPressed();
        assertEquals(State.DISCOVERY, Screens.state(setup));
        Screens.awaitScreen(setup, Philips_discovery_no_speaker.class);
        assertEquals(State.PHILIPS_DISCOVERY_NOSPEAKER, Screens.state(setup));
    }
}
