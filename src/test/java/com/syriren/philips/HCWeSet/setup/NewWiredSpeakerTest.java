package com.syriren.philips.HCWeSet.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.TimeZone;

/**
 * A new speaker on the wired LAN: chosen from the mDNS list of unconfigured speakers, then given
 * the app's terms value, the phone's time zone and automatic time zone, before it is named.
 */
@RunWith(RobolectricTestRunner.class)
public class NewWiredSpeakerTest {
    /**
     * The three settings the app sends before the name screen, in this order; speaker.uris() is
     * compared against them.
     */
    private static final String TOS = FakeSpeaker.DEVICE_INFO + "/TosAccptence";
    private static final String TIME_ZONE = FakeSpeaker.DEVICE_INFO + "/TimeZone";
    private static final String AUTO_TIME_ZONE = FakeSpeaker.DEVICE_INFO + "/AutoTimeZone";

    /**
     * Read when JUnit builds the instance, before setUp changes the default, so tearDown can put
     * back whatever zone the JVM had.
     */
    private final TimeZone phoneZone = TimeZone.getDefault();
    private FakeSpeaker speaker;
    private ActivityController<SetupActivity> app;

    @Before
    public void setUp() {
        // A fixed, non-UTC zone makes the sent value predictable: the TimeZone slot must read
        // "Asia/Tokyo".
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
    }

    @After
    public void tearDown() throws Exception {
        // Restored first, so a failing finish cannot leave Tokyo as the default for later tests.
        TimeZone.setDefault(phoneZone);
        try {
            // finish returns at once when app is still null, e.g. if the speaker failed to start.
            Screens.finish(app);
        } finally {
            if (speaker != null) speaker.stop();
        }
    }

    @Test
    public void setsUpWiredSpeaker() throws Exception {
        speaker = new FakeSpeaker(Screens.SPEAKER_IP, "Kitchen", "BAR");
        speaker.start();
        // The overload with terms "yes", the user's accepted answer.
        SetupActivity setup = chooseWiredSpeaker("Kitchen");

        Screens.awaitScreen(setup, NameFragment.class);
        assertEquals(State.SELECT_NAME, Screens.state(setup));
        assertEquals(Screens.SPEAKER_IP, PHILIPS_UI.curSpk_IP);
        assertEquals("Kitchen", PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_CastName]);
        assertEquals("BAR", PHILIPS_UI.SPEAKER_TYPE);
        // Each setting exactly once and no repeat: when the speaker takes all three, nothing is
        // sent again.
        assertEquals(Arrays.asList(TOS, TIME_ZONE, AUTO_TIME_ZONE), speaker.uris());
        String[] info = speaker.deviceInfo();
        assertEquals("yes", info[PHILIPS_UI.Pos_TosAccptence]);
        assertEquals("Asia/Tokyo", info[PHILIPS_UI.Pos_TimeZone]);
        assertEquals("yes", info[PHILIPS_UI.Pos_AutoTimeZone]);
    }

    /** Only a setting the speaker did not take is sent again; one taken is enough to go on. */
    @Test
    public void resendsOnlyRefusedSetting() throws Exception {
        speaker = new FakeSpeaker(Screens.SPEAKER_IP, "Den", "SPK");
        // The terms URI answers "no" to the "yes" sent, so TOS is expected a second time after the
        // other two.
        speaker.reply(TOS, "no");
        speaker.start();
        SetupActivity setup = chooseWiredSpeaker("Den");

        Screens.awaitScreen(setup, NameFragment.class);
        assertEquals("SPK", PHILIPS_UI.SPEAKER_TYPE);
        // The repeated TOS comes after AUTO_TIME_ZONE: the refused one is sent again only after
        // all three went out once.
        assertEquals(Arrays.asList(TOS, TIME_ZONE, AUTO_TIME_ZONE, TOS), speaker.uris());
    }

    /** Terms the user declined are sent again as "no" when the speaker did not take them. */
    @Test
    public void resendsDeclinedTerms() throws Exception {
        speaker = new FakeSpeaker(Screens.SPEAKER_IP, "Den", "SPK");
        // The answer "yes" differs from the "no" the user gave, so the terms go out once more,
        // still as "no".
        speaker.reply(TOS, "yes");
        speaker.start();
        SetupActivity setup = chooseWiredSpeaker("Den", "no");

        Screens.awaitScreen(setup, NameFragment.class);
        assertEquals(Arrays.asList(TOS, TIME_ZONE, AUTO_TIME_ZONE, TOS), speaker.uris());
        assertEquals("no", speaker.value(TOS));
    }

    /** An answer without the terms mark is no new speaker; when the search ends, none was found. */
    @Test
    public void answerWithoutTermsMarkIsNotListed() throws Exception {
        speaker = new FakeSpeaker(Screens.SPEAKER_IP, "Kitchen", "BAR");
        speaker.reply(FakeSpeaker.NEW_QUERY, "PHL_Kitchen_BAR");
        speaker.start();
        app = Screens.start();
        SetupActivity setup = app.get();
        // Jumps past the intro screens straight to the wired/wireless choice.
        Screens.jumpTo(setup, State.PHILIPS_NET_TYPE);
        Screens.click(setup, R.id.btn_wired);

        Screens.awaitScreen(setup, Philips_discovery_no_speaker.class);
        assertEquals(State.PHILIPS_DISCOVERY_NOSPEAKER, Screens.state(setup));
        // Still null as Screens.start left it, since no speaker was chosen.
        assertNull(PHILIPS_UI.curSpk_IP);
    }

    private SetupActivity chooseWiredSpeaker(String shownName) throws Exception {
        return chooseWiredSpeaker(shownName, "yes");
    }

    /** Starts the app with its terms answered, picks "wired" and taps the one speaker listed. */
    private SetupActivity chooseWiredSpeaker(String shownName, String terms) throws Exception {
        app = Screens.start();
        // Set after Screens.start, which replaces CurDevInfo with a new array and would otherwise
        // wipe this answer.
        PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TosAccptence] = terms;
        SetupActivity setup = app.get();
        Screens.jumpTo(setup, State.PHILIPS_NET_TYPE);
        Screens.click(setup, R.id.btn_wired);
        Screens.awaitScreen(setup, Philips_DiscoveryWired_Fragment.class);
        assertEquals(State.PHILIPS_SPEAKER_DISCOVERY_WIRED, Screens.state(setup));

        ListView list = (ListView) Screens.view(setup, R.id.listViewSpeakers);
        // The list fills from the mDNS scan on another thread, so the main looper is run until
        // exactly one row is there.
        Screens.await("a speaker row", () -> list.getAdapter().getCount() == 1);
        // getView with a null convertView builds a fresh row from the adapter's data, independent
        // of what the ListView has laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(shownName, ((TextView) row.findViewById(R.id.speakerName)).getText().toString());
        Screens.tapRow(setup, R.id.listViewSpeakers, 0);
        return setup;
    }
}
