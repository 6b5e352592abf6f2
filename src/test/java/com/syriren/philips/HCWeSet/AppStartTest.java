package com.syriren.philips.HCWeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.syriren.philips.HCWeSet.setup.Screens.click;
import static com.syriren.philips.HCWeSet.setup.Screens.screen;
import static com.syriren.philips.HCWeSet.setup.Screens.state;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;

import com.syriren.philips.HCWeSet.setup.SetupActivity;
import com.syriren.philips.HCWeSet.setup.philips_IntroFragment;
import com.syriren.philips.HCWeSet.setup.philips_NoWifiFragment;
import com.syriren.philips.HCWeSet.setup.philips_WelcomeFragment1;
import com.syriren.philips.HCWeSet.setup.philips_WelcomeFragment2;
import com.syriren.philips.HCWeSet.setup.philips_WelcomeFragment3;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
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

    /**
     * The splash looks up the country on the web in the background. Web requests to other hosts
     * go to a closed loopback port, so they fail without leaving the machine; loopback stays
     * direct. Left in place, since the lookup thread may outlive a test.
     */
    @BeforeClass
    public static void keepWebLookupsLocal() throws IOException {
        final int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost();
                boolean web = "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
                if (!web || host == null || host.equals("localhost") || host.startsWith("127.")) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), closedPort)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    @Test
    public void firstRunShowsWelcomePagesThenLaterStartOpensIntro() throws Exception {
        setWifiEnabled(true);

        ActivityController<SetupActivity> first = startApp();
        assertFalse(PHILIPS_UI.App_TOS_accept);
        assertEquals("no", PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TosAccptence]);
        SetupActivity setup = first.get();
        assertTrue(screen(setup) instanceof philips_WelcomeFragment1);
        assertEquals(57, state(setup));
        assertFalse(prefs().getBoolean("isFirstRun", true));

        click(setup, R.id.btn_next);
        assertTrue(screen(setup) instanceof philips_WelcomeFragment2);
        click(setup, R.id.btn_next);
        assertTrue(screen(setup) instanceof philips_WelcomeFragment3);
        click(setup, R.id.btn_next);
        assertTrue(screen(setup) instanceof philips_IntroFragment);
        assertEquals(35, state(setup));
        first.pause().stop().destroy();

        // A later start, after the app terms were accepted.
        prefs().edit().putBoolean("isAppTOSAccepted", true).commit();
        SetupActivity later = startApp().get();
        assertTrue(PHILIPS_UI.App_TOS_accept);
        assertEquals("yes", PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TosAccptence]);
        assertTrue(screen(later) instanceof philips_IntroFragment);
        assertEquals(35, state(later));
    }

    @Test
    public void wifiOffShowsNoWifiScreen() {
        setWifiEnabled(false);

        SetupActivity setup = startApp().get();
        assertTrue(screen(setup) instanceof philips_NoWifiFragment);
    }

    /** Launches the splash, lets its 1 s pass and starts the activity it opens. */
    private static ActivityController<SetupActivity> startApp() {
        ActivityController<ListSpeakersActivity> splash = Robolectric.buildActivity(ListSpeakersActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        return Robolectric.buildActivity(SetupActivity.class, next).setup();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Philips_data", Context.MODE_PRIVATE);
    }

    private static void setWifiEnabled(boolean on) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(on);
    }
}
