/*
 * Covers speakers that are already set up. Each test starts a FakeSpeaker on "HomeWiFi" at
 * SPEAKER_IP, opens the speaker list and taps the first row. It then checks the screen and state
 * reached, the static fields and the requests the speaker received. openList waits for the
 * speaker's row, and row builds that row's view from the list adapter. tearDown finishes the app
 * and then stops the speaker inside finally.
 */
package com.syriren.philips.HCWeSet.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syriren.core.DevicesManager;
import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;
import com.syriren.philips.HCWeSet.ui.devicesettings.DeviceSettingsNoDataErrorFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * Speakers already set up on the LAN: the list found by mDNS, opening one (its device info is
 * read), and accepting the terms for one that lacks them.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectedSpeakerTest {
    /**
     * One speaker per test. The read-failure test replaces it with a new one after stopping the
     * first.
     */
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
    public void listsSpeakerAndOpensItsSettings() throws Exception {
        // With true as the second argument the row reads ready-to-play. With false, as in the
        // terms test, it reads that the terms were missed.
        speaker = new FakeSpeaker(Screens.SPEAKER_IP, "Kitchen", "SPK").alreadySetUp("HomeWiFi", true);
        speaker.start();
        SetupActivity setup = openList();

        View row = row(setup);
        assertEquals("Kitchen", ((TextView) row.findViewById(R.id.speakerName)).getText().toString());
        assertEquals(setup.getString(R.string.strReadyToPlay), ((TextView) row.findViewById(R.id.connectionStatus)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageViewUpg).getVisibility());

        // Row 0 is the only speaker in the list.
        Screens.tapRow(setup, R.id.listViewSpeakers, 0);
        Screens.awaitScreen(setup, PhilipsPlaySettingsFragment.class);
        assertEquals(State.PHILIPS_PLAY_SETTINGS, Screens.state(setup));
        assertEquals(Screens.SPEAKER_IP, PHILIPS_UI.curSpk_IP);
        assertEquals("SPK", PHILIPS_UI.SPEAKER_TYPE);
        // CurDevInfo is compared with the speaker's info array element by element, so both length
        // and order have to match.
        assertEquals(Arrays.asList(speaker.deviceInfo()), Arrays.asList(PHILIPS_UI.CurDevInfo));
        assertTrue(DevicesManager.getInstance().getDeviceCurrentlyControlled().hasUpdatedData());
        // The last DEVICE_INFO request must be a get-type message whose CONNECTID is the phone's
        // address.
        JSONObject read = speaker.last(FakeSpeaker.DEVICE_INFO);
        assertEquals("APK_IPC_MSG_REQUEST_GET", read.getString("MSGTYPE"));
        assertEquals(Screens.PHONE_IP, read.getString("CONNECTID"));
    }

    @Test
    public void acceptsTermsForSpeakerThatLacksThem() throws Exception {
        // The static flag is cleared here, so a value set by an earlier test cannot count the
        // terms as accepted.
        PHILIPS_UI.App_TOS_accept = false;
        speaker = new FakeSpeaker(Screens.SPEAKER_IP, "Hall", "BAR").alreadySetUp("HomeWiFi", false);
        speaker.start();
        SetupActivity setup = openList();
        assertEquals(setup.getString(R.string.strGoogleTOSMissed),
                ((TextView) row(setup).findViewById(R.id.connectionStatus)).getText().toString());

        Screens.tapRow(setup, R.id.listViewSpeakers, 0);
        Screens.awaitScreen(setup, philips_ConnectedSpeakerCastTermFragment.class);
        assertEquals(State.PHILIPS_CONNECTED_SPEAKER_TOS, Screens.state(setup));
        // Accepting sets the speaker's terms slot to "yes", the app's copy to "yes" and the
        // isAppTOSAccepted preference.
        Screens.click(setup, R.id.action_accept);

        Screens.awaitScreen(setup, PhilipsAllDoneFragment.class);
        assertEquals(State.PHILIPS_ALL_DONE, Screens.state(setup));
        assertEquals("Hall", ((TextView) Screens.view(setup, R.id.allDoneName)).getText().toString());
        assertEquals("yes", speaker.deviceInfo()[PHILIPS_UI.Pos_TosAccptence]);
        assertEquals("yes", PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TosAccptence]);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("Philips_data", Context.MODE_PRIVATE)
                .getBoolean("isAppTOSAccepted", false));
    }

    /**
     * A listed speaker that no longer answers leads to the failure screen with no speaker chosen;
     * one whose device info is not a list still opens its settings, but marked as without data,
     * so its details show the no-data screen.
     */
    @Test
    public void openingSpeakerWhoseInfoCannotBeRead() throws Exception {
        speaker = new FakeSpeaker(Screens.SPEAKER_IP, "Kitchen", "BAR").alreadySetUp("HomeWiFi", true);
        speaker.start();
        SetupActivity setup = openList();
        // The speaker stops after it has been listed but before the tap, so reading its info
        // fails.
        speaker.stop();
        Screens.tapRow(setup, R.id.listViewSpeakers, 0);
        Screens.awaitScreen(setup, Philips_speaker_enter_fail.class);
        assertEquals(State.PHILIPS_PLAY_SETTINGS_ENTER_FAIL, Screens.state(setup));
        assertFalse(DevicesManager.getInstance().hasDeviceCurrentlyControlled());
        // app is set to null once finished, so tearDown does not finish it a second time if the
        // second half fails before app is reassigned.
        Screens.finish(app);
        app = null;

        // A new FakeSpeaker at the same address takes the place of the stopped one.
        speaker = new FakeSpeaker(Screens.SPEAKER_IP, "Kitchen", "BAR").alreadySetUp("HomeWiFi", true);
        // The device info reply becomes a plain string instead of a list.
        speaker.reply(FakeSpeaker.DEVICE_INFO, "Kitchen");
        speaker.start();
        setup = openList();
        Screens.tapRow(setup, R.id.listViewSpeakers, 0);
        Screens.awaitScreen(setup, PhilipsPlaySettingsFragment.class);
        // hasUpdatedData is false, so the speaker is marked as having no data.
        assertFalse(DevicesManager.getInstance().getDeviceCurrentlyControlled().hasUpdatedData());
        // Row 5 of the settings list leads to the no-data screen for this speaker.
        Screens.tapRow(setup, R.id.listViewSettings, 5);
        Screens.awaitScreen(setup, DeviceSettingsNoDataErrorFragment.class);
        assertEquals(State.DEVICE_SETTINGS_NO_DATA_ERROR, Screens.state(setup));
    }

    /** A name longer than 24 characters cannot be listed, and the search ends with none found. */
    @Test
    public void speakerWithTooLongNameIsNotListed() throws Exception {
        // "Living_Room_Upstairs_Left" has 25 characters, one more than the 24 allowed.
        speaker = new FakeSpeaker(Screens.SPEAKER_IP, "Living_Room_Upstairs_Left", "BAR").alreadySetUp("HomeWiFi", true);
        speaker.start();
        app = Screens.start();
        SetupActivity setup = app.get();
        // The test jumps to the list state directly, because openList would wait for a row that
        // never appears.
        Screens.jumpTo(setup, State.PHILIPS_CONNECTED_SPEAKER_LIST);

        Screens.awaitScreen(setup, Philips_search_no_speaker.class);
        assertEquals(State.PHILIPS_SEARCH_NOSPEAKER, Screens.state(setup));
        // No speaker was chosen, so curSpk_IP is still null.
        assertNull(PHILIPS_UI.curSpk_IP);
    }

    /** Starts the app, opens "My speakers" and waits for the one speaker's row. */
    private SetupActivity openList() throws Exception {
        app = Screens.start();
        SetupActivity setup = app.get();
        Screens.openSpeakerList(setup);
        return setup;
    }

    /**
     * Asks the adapter for a fresh view of row 0, which does not depend on the ListView having
     * laid out its children.
     */
    private static View row(SetupActivity setup) {
        ListView list = (ListView) Screens.view(setup, R.id.listViewSpeakers);
        return list.getAdapter().getView(0, null, list);
    }
}
