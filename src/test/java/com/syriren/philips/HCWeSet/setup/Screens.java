package com.syriren.philips.HCWeSet.setup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.apps.gcd.discovery.MainLooper;
import com.syriren.core.DevicesManager;
import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;
import com.syriren.philips.HCWeSet.util.jsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;

/** Runs SetupActivity for the job tests: its screens, its state, and bounded waits. */
public final class Screens {
    /** The phone's Wi-Fi address in the tests. */
    static final String PHONE_IP = "127.0.0.1";
    /** The address of the speaker stand-in. */
    static final String SPEAKER_IP = "127.0.0.2";

    private Screens() {
    }

    /**
     * A later start of the app (the intro screen), with Wi-Fi on at PHONE_IP, mDNS on "lo" and
     * no speaker chosen yet.
     */
    static ActivityController<SetupActivity> start() throws Exception {
        assertTrue("a speaker command of an earlier test still runs", jsonParser.cmdInProgress == 0);
        PHILIPS_UI.isFirstTimeRun = false;
        PHILIPS_UI.NET_INTERFACE_NAME = "lo";
        PHILIPS_UI.CurDevInfo = new String[PHILIPS_UI.Pos_Max];
        PHILIPS_UI.curSpk_IP = null;
        PHILIPS_UI.curSpk_conID = null;
        DevicesManager.getInstance().resetDeviceCurrentlyControlled();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(PHONE_IP));
        shadowOf(wifi).setConnectionInfo(info);
        return Robolectric.buildActivity(SetupActivity.class).setup();
    }

    /** Leaves the app and waits until its speaker command and mDNS scan threads have ended. */
    static void finish(ActivityController<SetupActivity> app) throws Exception {
        if (app == null) return;
        app.pause().stop().destroy();
        idle();
        await("speaker command ended", () -> jsonParser.cmdInProgress == 0);
        await("mDNS scan ended", () -> {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().startsWith("mDNS")) return false;
            }
            return true;
        });
        PHILIPS_UI.NET_INTERFACE_NAME = null;
    }

    /** Enters a screen as a jump of the program does. */
    static void jumpTo(SetupActivity setup, int state) {
        setup.onJumpTo(state);
        idle();
    }

    public static Fragment screen(SetupActivity setup) {
        idle();
        return setup.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static View view(SetupActivity setup, int id) {
        return screen(setup).getView().findViewById(id);
    }

    public static void click(SetupActivity setup, int id) {
        assertTrue(view(setup, id).performClick());
        idle();
    }

    /** Taps a row of a list as the user does. */
    static void tapRow(SetupActivity setup, int listId, int position) {
        ListView list = (ListView) view(setup, listId);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        idle();
    }

    /** The state of SetupActivity's state machine. */
    public static int state(SetupActivity setup) {
        try {
            Field fsm = SetupActivity.class.getDeclaredField("mFsm");
            fsm.setAccessible(true);
            Object machine = fsm.get(setup);
            Field id = machine.getClass().getDeclaredField("mCurrentStateId");
            id.setAccessible(true);
            return id.getInt(machine);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * From the network-type screen (13): wireless, the first speaker network found, the home
     * network's password and Next, until the configuring screen shows.
     */
    static void sendHomeWifiToSpeaker(SetupActivity setup, String password) {
        jumpTo(setup, State.PHILIPS_NET_TYPE);
        click(setup, R.id.btn_wireless);
        awaitScreen(setup, Philips_DiscoveryFragment.class);
        await("the speaker's network", () -> view(setup, R.id.listViewSpeakers) != null);
        tapRow(setup, R.id.listViewSpeakers, 0);
        awaitScreen(setup, philips_WifiFragment.class);
        ((EditText) view(setup, R.id.password)).setText(password);
        click(setup, R.id.action_next);
        awaitScreen(setup, philips_speaker_configing.class);
    }

    /** Opens "My speakers" as the home menu does and waits for the one speaker's row. */
    static void openSpeakerList(SetupActivity setup) {
        jumpTo(setup, State.PHILIPS_CONNECTED_SPEAKER_LIST);
        ListView list = (ListView) view(setup, R.id.listViewSpeakers);
        await("a speaker row", () -> list.getAdapter().getCount() == 1);
    }

    /** From "My speakers", taps the one speaker and waits for its settings (its device info read). */
    static void openSpeakerSettings(SetupActivity setup) {
        openSpeakerList(setup);
        tapRow(setup, R.id.listViewSpeakers, 0);
        awaitScreen(setup, PhilipsPlaySettingsFragment.class);
    }

    /** Waits until the screen shown is of the given class. */
    static void awaitScreen(SetupActivity setup, Class<? extends Fragment> screen) {
        await(screen.getSimpleName(), () -> screen.isInstance(screen(setup)));
    }

    /** Runs the main looper until done holds; fails after the deadline. */
    static void await(String what, BooleanSupplier done) {
        MainLooper.idleUntil(what, done);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

}
