package com.syriren.philips.HCWeSet.setup;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.syriren.core.DevicesManager;
import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;
import com.syriren.philips.HCWeSet.ui.devicesettings.DeviceSettingsNoDataErrorFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.TimeZone;

/**
 * The settings of a speaker opened from "My speakers" (its device info read there): rename,
 * time zone, sharing of usage data and factory reset, each from the settings list.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerSettingsTest {
    /**
     * URIs the settings screens write; the factory reset sits under DEVICE, not DEVICE_INFO.
     */
    private static final String CAST_NAME = FakeSpeaker.DEVICE_INFO + "/CastName";
    private static final String TIME_ZONE = FakeSpeaker.DEVICE_INFO + "/TimeZone";
    private static final String AUTO_TIME_ZONE = FakeSpeaker.DEVICE_INFO + "/AutoTimeZone";
    private static final String SHARE_USAGE = FakeSpeaker.DEVICE_INFO + "/ShareUsageData";
    private static final String FACTORY_RESET = FakeSpeaker.DEVICE + "/FactoryReset";

    /**
     * Read at instance creation, before openSettings changes the default, and put back in
     * tearDown.
     */
    private final TimeZone phoneZone = TimeZone.getDefault();
    private FakeSpeaker speaker;
    private ActivityController<SetupActivity> app;
    private SetupActivity setup;

    @Before
    public void openSettings() throws Exception {
        // Tokyo makes the automatic zone's sent value known and gives the manual list a known
        // entry to pick.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // A speaker already set up, so "My speakers" lists one row and its settings can be opened.
        speaker = new FakeSpeaker(Screens.SPEAKER_IP, "Kitchen", "BAR").alreadySetUp("HomeWiFi", true);
        speaker.start();
        app = Screens.start();
        setup = app.get();
        // Runs before every test, so each starts on the settings list with the device info already
        // fetched.
        Screens.openSpeakerSettings(setup);
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(phoneZone);
        try {
            Screens.finish(app);
        } finally {
            speaker.stop();
        }
    }

    @Test
    public void renamesSpeaker() throws Exception {
        // Row 0 is the name; rows 1, 3, 4 and 5 are time zone, usage-data privacy, factory reset
        // and the no-data case below.
        Screens.tapRow(setup, R.id.listViewSettings, 0);
        Screens.awaitScreen(setup, Philips_settings_NameFragment.class);
        ((EditText) Screens.view(setup, R.id.name)).setText("  Living Room ");
        Screens.click(setup, R.id.action_save);

        Screens.awaitScreen(setup, PhilipsPlaySettingsFragment.class);
        // The screen returns before the name is sent, so the value is polled for.
        Screens.await("the new name sent", () -> speaker.value(CAST_NAME) != null);
        assertEquals("Living Room", speaker.value(CAST_NAME));
        assertEquals("Living Room", PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_CastName]);
    }

    @Test
    public void choosesTimeZone() throws Exception {
        Screens.tapRow(setup, R.id.listViewSettings, 1);
        Screens.awaitScreen(setup, philips_settings_timezone_options.class);
        // Row 1 of the time-zone options opens the manual zone list.
        Screens.tapRow(setup, R.id.lv_timezone_options, 1);
        Screens.awaitScreen(setup, PhilipsSetupTimeZoneFragment.class);
        ListView zones = (ListView) Screens.view(setup, R.id.suggested_time_zone);
        // The index is looked up in the adapter's own list, so the test does not depend on how
        // zones are ordered; it is -1 if Tokyo were missing.
        int tokyo = Arrays.asList(((MyTimeZoneAdapter) zones.getAdapter()).list).indexOf("Asia/Tokyo");
        Screens.tapRow(setup, R.id.suggested_time_zone, tokyo);
        Screens.click(setup, R.id.btn_save);

        Screens.awaitScreen(setup, philips_settings_timezone_options.class);
        assertEquals(State.PHILIPS_SETTING_TIMEZONE_OPTIONS, Screens.state(setup));
        Screens.await("the zone sent", () -> speaker.value(TIME_ZONE) != null);
        // A manual choice first switches automatic time zone off, then sends the zone.
        assertEquals(Arrays.asList(FakeSpeaker.DEVICE_INFO, AUTO_TIME_ZONE, TIME_ZONE), speaker.uris());
        assertEquals("no", speaker.value(AUTO_TIME_ZONE));
        assertEquals("Asia/Tokyo", speaker.value(TIME_ZONE));
        assertEquals("Asia/Tokyo", PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TimeZone]);
    }

    /** Switching automatic time zone on sends the phone's zone, and the zone list stays closed. */
    @Test
    public void automaticTimeZoneTakesPhoneZone() throws Exception {
        Screens.tapRow(setup, R.id.listViewSettings, 1);
        Screens.awaitScreen(setup, philips_settings_timezone_options.class);
        ListView options = (ListView) Screens.view(setup, R.id.lv_timezone_options);
        // A fresh row view from the adapter gives the switch of the automatic option, row 0.
        View automatic = options.getAdapter().getView(0, null, options);
        ((Switch) automatic.findViewById(R.id.ctrl_switch)).setChecked(true);

        Screens.await("the zone sent", () -> speaker.value(TIME_ZONE) != null);
        assertEquals("yes", speaker.value(AUTO_TIME_ZONE));
        assertEquals("Asia/Tokyo", speaker.value(TIME_ZONE));
        // With automatic on, tapping the manual row must leave the options screen in place.
        Screens.tapRow(setup, R.id.lv_timezone_options, 1);
        Screens.awaitScreen(setup, philips_settings_timezone_options.class);
        assertEquals(State.PHILIPS_SETTING_TIMEZONE_OPTIONS, Screens.state(setup));
    }

    /** Leaving the privacy screen unchanged sends nothing; ticking the box sends "yes". */
    @Test
    public void sharesUsageData() throws Exception {
        Screens.tapRow(setup, R.id.listViewSettings, 3);
        Screens.awaitScreen(setup, philips_settings_google_cast_privacy.class);
        // Back without a change must send nothing, which the final URI list checks.
        Screens.click(setup, R.id.imageViewBack);
        Screens.awaitScreen(setup, PhilipsPlaySettingsFragment.class);

        Screens.tapRow(setup, R.id.listViewSettings, 3);
        Screens.awaitScreen(setup, philips_settings_google_cast_privacy.class);
        ListView items = (ListView) Screens.view(setup, R.id.listViewSettings_google_cast_privacy);
        View share = items.getAdapter().getView(0, null, items);
        ((CheckBox) share.findViewById(R.id.ctrl_checkbox)).performClick();
        Screens.click(setup, R.id.imageViewBack);

        Screens.awaitScreen(setup, PhilipsPlaySettingsFragment.class);
        assertEquals(State.PHILIPS_PLAY_SETTINGS, Screens.state(setup));
        // Waits for both the sending thread's finished flag and the value the speaker got.
        Screens.await("the choice sent", () -> NetThread_set_ShareUsageData.is_finished == 1 && speaker.value(SHARE_USAGE) != null);
        // Finished here so no thread can add a URI after the list is read; app is nulled so
        // tearDown's finish returns at once.
        Screens.finish(app);
        app = null;
        // Only the settings read and one write: the first, unchanged visit sent nothing.
        assertEquals(Arrays.asList(FakeSpeaker.DEVICE_INFO, SHARE_USAGE), speaker.uris());
        assertEquals("yes", speaker.value(SHARE_USAGE));
    }

    @Test
    public void factoryResetsSpeaker() throws Exception {
        Screens.tapRow(setup, R.id.listViewSettings, 4);
        Screens.awaitScreen(setup, philips_settings_facotry_reset.class);
        Screens.click(setup, R.id.btn_ok);

        Screens.awaitScreen(setup, philips_settings_facotryreset_erasing.class);
        assertEquals(State.PHILIPS_SETTING_RESET_ERASING, Screens.state(setup));
        // The reset thread sets its finished flag only when the answer is in; the result is read
        // after it.
        Screens.await("the reset answered", () -> NetThread_set_FactoryReset.reset_finished == 1);
        assertEquals(1, NetThread_set_FactoryReset.reset_result);
        assertEquals("APK_IPC_MSG_REQUEST_DOACTION", speaker.last(FACTORY_RESET).getString("MSGTYPE"));
    }

    @Test
    public void lastRowWithoutControlledSpeakerShowsNoDataError() throws Exception {
        // Clearing the controlled device before tapping the last row leads to the no-data error
        // instead of its usual screen.
        DevicesManager.getInstance().resetDeviceCurrentlyControlled();
        Screens.tapRow(setup, R.id.listViewSettings, 5);

        Screens.awaitScreen(setup, DeviceSettingsNoDataErrorFragment.class);
        assertEquals(State.DEVICE_SETTINGS_NO_DATA_ERROR, Screens.state(setup));
    }
}
