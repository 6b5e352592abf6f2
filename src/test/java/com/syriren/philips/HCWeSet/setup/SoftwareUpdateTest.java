package com.syriren.philips.HCWeSet.setup;

import static org.junit.Assert.assertEquals;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;
import com.syriren.philips.HCWeSet.util.jsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * Software update of a speaker from its settings: the check, then the update through the updating
 * screens to their end screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SoftwareUpdateTest {
    private static final String UPGRADE = FakeSpeaker.UPGRADE;
    private static final String FROM_USB = UPGRADE + "/FromUsb";
    private static final String NET_STATUS = UPGRADE + "/NetStatus";
    private static final String FROM_NET = UPGRADE + "/FromNet";
    private static final String INSTALL_STATUS = UPGRADE + "/Update_Status";

    private final FakeSpeaker speaker = new FakeSpeaker(Screens.SPEAKER_IP, "Kitchen", "BAR").alreadySetUp("HomeWiFi", true);
    private ActivityController<SetupActivity> app;
    private SetupActivity setup;

    /** Starts the speaker and the app, and goes from "My speakers" to the speaker's software update. */
    private void openSoftwareUpdate() throws Exception {
        speaker.start();
        app = Screens.start();
        setup = app.get();
        Screens.openSpeakerSettings(setup);
        Screens.tapRow(setup, R.id.listViewSettings, 2);
        Screens.awaitScreen(setup, philips_settings_swupdate_p2.class);
    }

    @After
    public void tearDown() throws Exception {
        try {
            Screens.finish(app);
        } finally {
            speaker.stop();
        }
    }

    @Test
    public void updatesFromUsb() throws Exception {
        openSoftwareUpdate();
        Screens.tapRow(setup, R.id.listViewSettings_p2, 0);
        Screens.awaitScreen(setup, philips_settings_sw_update_new_software_detected.class);
        assertEquals(State.PHILIPS_SETTINGS_SW_UPDATE_USB_NEW_SOFTWARE, Screens.state(setup));
        Screens.click(setup, R.id.btn_ok);

        Screens.awaitScreen(setup, philips_settings_sw_update_usb_complete.class);
        assertEquals(State.PHILIPS_SETTINGS_SW_UPDATE_COMPLETE_USB, Screens.state(setup));
        assertEquals("APK_IPC_MSG_REQUEST_DOACTION", speaker.last(FROM_USB).getString("MSGTYPE"));
        assertEquals(FakeSpeaker.NEW_SOFTWARE, speaker.deviceInfo()[PHILIPS_UI.Pos_SysVersion]);
    }

    @Test
    public void updatesFromNetwork() throws Exception {
        openSoftwareUpdate();
        Screens.tapRow(setup, R.id.listViewSettings_p2, 1);
        Screens.awaitScreen(setup, philips_settings_sw_update_new_software_detected_network.class);
        assertEquals(State.PHILIPS_SETTINGS_SW_UPDATE_NETWORK_NEW_SOFTWARE, Screens.state(setup));
        Screens.click(setup, R.id.btn_ok);

        Screens.awaitScreen(setup, philips_settings_sw_update_network_complete.class);
        assertEquals(State.PHILIPS_SETTINGS_SW_UPDATE_COMPLETE_NETWORK, Screens.state(setup));
        assertEquals("APK_IPC_MSG_REQUEST_DOACTION", speaker.last(FROM_NET).getString("MSGTYPE"));
        assertEquals(FakeSpeaker.NEW_SOFTWARE, speaker.deviceInfo()[PHILIPS_UI.Pos_SysVersion]);
    }

    /**
     * A speaker that already runs the newest software, without its USB stick: the "insert USB"
     * screen, whose OK checks again and, the stick in, finds no new software.
     */
    @Test
    public void usbCheckFindsNoNewSoftware() throws Exception {
        speaker.runs(FakeSpeaker.NEW_SOFTWARE);
        speaker.usbStick(false);
        openSoftwareUpdate();
        Screens.tapRow(setup, R.id.listViewSettings_p2, 0);
        Screens.awaitScreen(setup, philips_settings_sw_update_noUSB.class);
        assertEquals(State.PHILIPS_SETTINGS_SW_UPDATE_NOUSB, Screens.state(setup));
        speaker.usbStick(true);
        Screens.click(setup, R.id.btn_ok);
        Screens.awaitScreen(setup, philips_settings_sw_update_no_new_sw.class);
        assertEquals(State.PHILIPS_SETTING_NEW_SW_NOT_FOUND, Screens.state(setup));
    }

    /**
     * A speaker that already runs the newest software says so at once; an answer that is neither
     * yes nor no is asked once more.
     */
    @Test
    public void networkCheckFindsNoNewSoftware() throws Exception {
        speaker.runs(FakeSpeaker.NEW_SOFTWARE);
        openSoftwareUpdate();
        Screens.tapRow(setup, R.id.listViewSettings_p2, 1);
        Screens.awaitScreen(setup, philips_settings_sw_update_no_new_sw.class);
        assertEquals(Arrays.asList(FakeSpeaker.DEVICE_INFO, NET_STATUS), speaker.uris());

        Screens.click(setup, R.id.button);
        Screens.awaitScreen(setup, philips_settings_swupdate_p2.class);
        speaker.reply(NET_STATUS, "maybe");
        Screens.tapRow(setup, R.id.listViewSettings_p2, 1);
        Screens.await("asked again", () -> speaker.uris().size() == 4);
        Screens.awaitScreen(setup, philips_settings_sw_update_no_new_sw.class);
        assertEquals(State.PHILIPS_SETTING_NEW_SW_NOT_FOUND, Screens.state(setup));
    }

    /** An install status that is not a number reads as -1, and the next command still runs. */
    @Test
    public void unreadableInstallProgress() throws Exception {
        openSoftwareUpdate();
        speaker.reply(INSTALL_STATUS, "n/a");
        assertEquals(-1, run(NetThread_upg_api.UPG_API_OP_GET_USB_PROGRESS));
        assertEquals(0, jsonParser.cmdInProgress);
    }

    /** Runs one upgrade call as the screens do and returns its result. */
    private static int run(int op) throws InterruptedException {
        NetThread_upg_api api = new NetThread_upg_api(PHILIPS_UI.activity);
        api.cur_api_OP = op;
        NetThread_upg_api.api_finished = 0;
        api.start();
        Screens.await("upgrade op " + op, () -> NetThread_upg_api.api_finished == 1);
        api.join(5000);
        return NetThread_upg_api.api_result;
    }
}
