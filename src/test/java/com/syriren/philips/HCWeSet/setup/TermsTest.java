/*
 * Starts SetupActivity under Robolectric with coarse location granted and walks the terms screen
 * twice through the Screens helpers. After each choice it checks the shown fragment, the
 * activity's State, the device-info slot, the static acceptance flag and the stored preference.
 * PHILIPS_UI.App_TOS_accept is static and shared across tests, so it is cleared both before the
 * run and in tearDown.
 */
package com.syriren.philips.HCWeSet.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Setting up a speaker before the app's Google Cast terms were accepted: the intro leads to the
 * terms screen; declining goes on with "no", accepting goes on with "yes" and is remembered.
 */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {
    private ActivityController<SetupActivity> app;

    @After
    public void tearDown() throws Exception {
        // The static flag outlives the activity; clearing it keeps an accepted state from leaking
        // into the next test.
        PHILIPS_UI.App_TOS_accept = false;
        Screens.finish(app);
    }

    @Test
    public void declineThenAcceptTerms() throws Exception {
        // Forces the not-yet-accepted path, so the new-speaker button has to show the terms
        // screen.
        PHILIPS_UI.App_TOS_accept = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        app = Screens.start();
        SetupActivity setup = app.get();
        // The same file and key are read after each choice: declining must leave isAppTOSAccepted
        // unset (false by default), while accepting must store true.
        SharedPreferences prefs = setup.getSharedPreferences("Philips_data", Context.MODE_PRIVATE);

        Screens.click(setup, R.id.setup_speaker_new);
        assertTrue(Screens.screen(setup) instanceof philips_googleCastTermFragment);
        assertEquals(State.TERMS_AND_CONDITIONS, Screens.state(setup));
        Screens.click(setup, R.id.action_decline);
        assertTrue(Screens.screen(setup) instanceof philips_IntroFragment2);
        assertEquals(State.PHILIPS_INTRO2, Screens.state(setup));
        assertEquals("no", PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TosAccptence]);
        assertFalse(PHILIPS_UI.App_TOS_accept);
        assertFalse(prefs.getBoolean("isAppTOSAccepted", false));

        // Back from the second intro returns to the terms screen, so the same run can accept after
        // having declined.
        setup.onBackPressed();
        assertTrue(Screens.screen(setup) instanceof philips_googleCastTermFragment);
        Screens.click(setup, R.id.action_accept);
        assertTrue(Screens.screen(setup) instanceof philips_IntroFragment2);
        assertEquals(State.PHILIPS_INTRO2, Screens.state(setup));
        assertEquals("yes", PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TosAccptence]);
        assertTrue(PHILIPS_UI.App_TOS_accept);
        assertTrue(prefs.getBoolean("isAppTOSAccepted", false));
    }
}
