/*
 * Starts the app through its splash, ListSpeakersActivity, and checks which SetupActivity screen
 * and state follow. It also checks the static flags and the app's preference file. startApp is the
 * shared path: it builds the splash, advances the main looper by 1 s, takes the intent the splash
 * started and builds SetupActivity from that intent. The splash's country lookup runs on its own
 * thread against COUNTRY_LOOKUP_URL. Tests point that URL at a closed port or at a
 * CountryLookupServer, then poll from the test thread with awaitLookup, because idling the looper
 * does not wait for that thread. tearDown resets the static COUNTRY field, which outlives each
 * test.
 */
package com.syriren.philips.HCWeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.syriren.philips.HCWeSet.setup.Screens.click;
import static com.syriren.philips.HCWeSet.setup.Screens.screen;
import static com.syriren.philips.HCWeSet.setup.Screens.state;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.setup.SetupActivity;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;
import com.syriren.philips.HCWeSet.setup.philips_IntroFragment;
import com.syriren.philips.HCWeSet.setup.philips_NoWifiFragment;
import com.syriren.philips.HCWeSet.setup.philips_WelcomeFragment1;
import com.syriren.philips.HCWeSet.setup.philips_WelcomeFragment2;
import com.syriren.philips.HCWeSet.setup.philips_WelcomeFragment3;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import geolocation.CountryLookupServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** A user starts the app from its launcher: splash, then the first-run welcome pages or the intro. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The splash looks up the country in the background; by default at a closed loopback port, where it fails. */
    @Before
    public void lookUpCountryOnLoopback() throws IOException {
        // Port 0 lets the system pick a free loopback port. The socket closes at the end of the
        // block, so the URL then names a port where nothing listens, and the lookup fails when it
        // tries to connect.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            PHILIPS_UI.COUNTRY_LOOKUP_URL = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    @After
    public void tearDown() {
        // COUNTRY is static, so it is set back to "SG", the value that
        // failedCountryLookupKeepsTheDefault expects to find unchanged.
        PHILIPS_UI.COUNTRY = "SG";
    }

    @Test
    public void firstRunShowsWelcomePagesThenLaterStartOpensIntro() throws Exception {
        // With Wi-Fi off, the app would show the no-Wi-Fi screen instead, as
        // wifiOffShowsNoWifiScreen checks.
        setWifiEnabled(true);

        ActivityController<SetupActivity> first = startApp();
        // On a first run with no accepted terms stored, the flag is false and the device-info slot
        // at Pos_TosAccptence reads "no".
        assertFalse(PHILIPS_UI.App_TOS_accept);
        assertEquals("no", PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TosAccptence]);
        SetupActivity setup = first.get();
        assertTrue(screen(setup) instanceof philips_WelcomeFragment1);
        assertEquals(State.PHILIPS_WELCOME_PAGE1, state(setup));
        // isFirstRun is read with a default of true, so false proves the app wrote it during this
        // start.
        assertFalse(prefs().getBoolean("isFirstRun", true));

        // Each Next tap moves one page: welcome 1 to 2, 2 to 3, and 3 to the intro.
        click(setup, R.id.btn_next);
        assertTrue(screen(setup) instanceof philips_WelcomeFragment2);
        click(setup, R.id.btn_next);
        assertTrue(screen(setup) instanceof philips_WelcomeFragment3);
        click(setup, R.id.btn_next);
        assertTrue(screen(setup) instanceof philips_IntroFragment);
        assertEquals(State.PHILIPS_INTRO, state(setup));
        first.pause().stop().destroy();

        // A later start, after the app terms were accepted.
        prefs().edit().putBoolean("isAppTOSAccepted", true).commit();
        // isFirstRun is now false and the terms are stored as accepted, so this start skips the
        // welcome pages and the flags read true and "yes".
        SetupActivity later = startApp().get();
        assertTrue(PHILIPS_UI.App_TOS_accept);
        assertEquals("yes", PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TosAccptence]);
        assertTrue(screen(later) instanceof philips_IntroFragment);
        assertEquals(State.PHILIPS_INTRO, state(later));
    }

    @Test
    public void wifiOffShowsNoWifiScreen() {
        setWifiEnabled(false);

        SetupActivity setup = startApp().get();
        assertTrue(screen(setup) instanceof philips_NoWifiFragment);
    }

    @Test
    public void countryLookupPicksTheTermsVariant() throws Exception {
        // The phone's connections to 127.0.0.4 come from 127.0.0.1.
        CountryLookupServer service = new CountryLookupServer("127.0.0.4", Collections.singletonMap("127.0.0.1", "DE"));
        try {
            // The URL is set before startApp because the splash starts the lookup as it launches.
            PHILIPS_UI.COUNTRY_LOOKUP_URL = service.url();
            setWifiEnabled(true);
            // Marks the first run as done so that the welcome pages are skipped.
            prefs().edit().putBoolean("isFirstRun", false).commit();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
            SetupActivity setup = startApp().get();
            awaitLookup(() -> "DE".equals(prefs().getString("Location", null)));
            assertEquals("DE", PHILIPS_UI.COUNTRY);

            // The terms screen's textView3 must show strGooglePrivacy3; this text is the variant
            // that the country picked.
            click(setup, R.id.setup_speaker_new);
            assertEquals(State.TERMS_AND_CONDITIONS, state(setup));
            TextView terms = (TextView) screen(setup).getView().findViewById(R.id.textView3);
            assertEquals(setup.getString(R.string.strGooglePrivacy3), terms.getText().toString());
        } finally {
            service.stop();
        }
    }

    @Test
    public void tapOnTheSplashStartsSetupOnce() {
        setWifiEnabled(true);
        // The splash is built here instead of through startApp, so the tap lands before the 1 s
        // delay has passed.
        ActivityController<ListSpeakersActivity> splash = Robolectric.buildActivity(ListSpeakersActivity.class).setup();
        splash.get().findViewById(R.id.imageViewWelcome).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // getNextStartedActivity removes each intent it returns. One SetupActivity start followed
        // by null therefore means the tap and the timer started it only once between them.
        assertEquals(SetupActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void failedCountryLookupKeepsTheDefault() throws Exception {
        setWifiEnabled(true);
        CountryLookupServer service = new CountryLookupServer("127.0.0.4", Collections.singletonMap("127.0.0.2", "DE"));
        try {
            PHILIPS_UI.COUNTRY_LOOKUP_URL = service.url();
            startApp();
            // Until the lookup thread has ended.
            awaitLookup(() -> Thread.getAllStackTraces().values().stream().noneMatch(trace -> Arrays.stream(trace)
                    .anyMatch(frame -> frame.getClassName().startsWith(ListSpeakersActivity.class.getName() + "$"))));
        } finally {
            service.stop();
        }
        assertEquals("SG", PHILIPS_UI.COUNTRY);
        assertFalse(prefs().contains("Location"));
    }

    /**
     * Checks done every 10 ms for up to 20 s. After the deadline it fails with "country lookup
     * still runs". It never runs the main looper.
     */
    private static void awaitLookup(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("country lookup still runs", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Launches the splash, lets its 1 s pass and starts the activity it opens. */
    private static ActivityController<SetupActivity> startApp() {
        ActivityController<ListSpeakersActivity> splash = Robolectric.buildActivity(ListSpeakersActivity.class).setup();
        // Advances the main looper clock by 1 s, so the splash's delayed start runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // SetupActivity is built with the splash's own intent, so any extras the splash added
        // reach it.
        return Robolectric.buildActivity(SetupActivity.class, next).setup();
    }

    private static SharedPreferences prefs() {
        // The preference file the app uses, opened directly so tests can set its keys and check
        // them.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Philips_data", Context.MODE_PRIVATE);
    }

    private static void setWifiEnabled(boolean on) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Robolectric's WifiManager keeps this state, and the app reads it when it starts.
        wifi.setWifiEnabled(on);
    }
}
