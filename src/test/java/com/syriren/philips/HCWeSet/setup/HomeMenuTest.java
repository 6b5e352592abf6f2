/*
 * Checks the home screen's drawer. The test reaches home from the first screen, opens the drawer,
 * checks its nine titles in order, picks help and feedback, goes back, and opens the drawer again
 * to pick Home. openDrawer taps the menu button and checks that the SlidingMenu placed first in
 * the window content is showing and is the same one the home fragment holds. tapRow clicks a row
 * with a view built by the adapter and then idles.
 */
package com.syriren.philips.HCWeSet.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;
import com.syriren.philips.HCWeSet.slide_lib.SlidingMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The home screen's drawer: opened with the menu button, an item picked from it, and back to a
 * home screen whose drawer works again.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {
    private ActivityController<SetupActivity> app;

    @After
    public void tearDown() throws Exception {
        Screens.finish(app);
    }

    @Test
    public void drawerOpensHelpAndBackReturnsHome() throws Exception {
        app = Screens.start();
        SetupActivity setup = app.get();
        // goto_home_menu leads from the first screen to hambergerMenuFragment.
        Screens.click(setup, R.id.goto_home_menu);
        assertTrue(Screens.screen(setup) instanceof hambergerMenuFragment);
        assertEquals(State.PHILIPS_PLAY_HOME, Screens.state(setup));

        SlidingMenu menu = openDrawer(setup);
        ListView rows = (ListView) setup.findViewById(R.id.listViewHomeMenu);
        // The expected titles, in order. The count is also checked, so an extra or a missing row
        // fails.
        int[] titles = {R.string.StrHome, R.string.strMySpeakers, R.string.strAddNewSpeakers, R.string.strGoogleCastGroups,
                R.string.strGoogleCastApps, R.string.strLearnCast, R.string.strLearnSpotify, R.string.strHelpFeedback, R.string.strAbout};
        assertEquals(titles.length, rows.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            assertEquals(setup.getString(titles[i]), ((TextView) row.findViewById(R.id.menuHelp)).getText().toString());
        }
        // Row 7 is help and feedback.
        tapRow(rows, 7);

        // Picking an item closes the drawer.
        assertFalse(menu.isMenuShowing());
        assertTrue(Screens.screen(setup) instanceof PhilipsHelpAndFeedbackFragment);
        assertEquals(State.PHILIPS_HELP_FEEDBACK, Screens.state(setup));
        // The new screen's view has to be attached to the window, not only created.
        assertTrue(Screens.screen(setup).getView().isAttachedToWindow());

        // Back returns to home, and opening the drawer again checks that it still works.
        setup.onBackPressed();
        assertTrue(Screens.screen(setup) instanceof hambergerMenuFragment);
        assertEquals(State.PHILIPS_PLAY_HOME, Screens.state(setup));
        menu = openDrawer(setup);
        // Picking row 0, Home, from the home screen closes the drawer and leaves the state
        // unchanged.
        tapRow((ListView) setup.findViewById(R.id.listViewHomeMenu), 0);
        assertFalse(menu.isMenuShowing());
        assertEquals(State.PHILIPS_PLAY_HOME, Screens.state(setup));
    }

    private static void tapRow(ListView rows, int position) {
        // The view is built fresh from the adapter, and idling then lets the posted fragment
        // change run.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        Screens.idle();
    }

    /** Taps the home screen's menu button; the drawer is the window content's first child. */
    private static SlidingMenu openDrawer(SetupActivity setup) {
        Screens.click(setup, R.id.imageViewMenu);
        // The drawer is expected to be the first child of the activity's content view.
        View first = ((ViewGroup) setup.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(first instanceof SlidingMenu);
        SlidingMenu menu = (SlidingMenu) first;
        assertTrue(menu.isMenuShowing());
        // The SlidingMenu found in the window has to be the same one the fragment holds.
        assertSame(menu, ((hambergerMenuFragment) Screens.screen(setup)).getSlidingMenu());
        assertTrue(setup.findViewById(R.id.listViewHomeMenu).isShown());
        return menu;
    }
}
