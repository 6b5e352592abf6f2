/*
 * Walks the whole developer-mode path in one test. It goes from home through the drawer to
 * about-the-app, taps the logo 22 times, goes back home, opens help and then developer options,
 * and sends the log. It checks the singleton app settings, the log file under the public Downloads
 * directory and the intents that are started. A hard link to the log shows that the log was
 * deleted after it was sent. tearDown finishes the app and turns developer mode off.
 */
package com.syriren.philips.HCWeSet.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.syriren.core.logging.LoggingManager;
import com.syriren.philips.HCWeSet.HCWeSetAppSettings;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Developer mode: 22 taps on the logo of about-the-app start a log file, and help's developer
 * options send it by mail and then delete it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeveloperModeTest {
    private ActivityController<SetupActivity> app;

    @After
    public void tearDown() throws Exception {
        Screens.finish(app);
        // Developer mode lives in a singleton that outlives the test, so it is turned off here.
        HCWeSetAppSettings.instance().disableAppDeveloperMode();
    }

    @Test
    public void logoTapsTurnOnTheLogThatHelpSendsByMail() throws Exception {
        // Write permission lets the log be created on external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app = Screens.start();
        SetupActivity setup = app.get();
        Screens.click(setup, R.id.goto_home_menu);
        // Drawer row 8 is About, in the title order that HomeMenuTest checks, and settings row 1
        // then opens about-the-app.
        drawerRow(setup, 8);
        Screens.tapRow(setup, R.id.listViewSettings, 1);
        assertEquals(State.PHILIPS_ABOUT_THE_APP, Screens.state(setup));

        // Taps 1 to 21 leave the mode off, and the 22nd turns it on, so the threshold is exactly
        // 22.
        for (int tap = 1; tap < 22; tap++) Screens.click(setup, R.id.philips_logo);
        assertFalse(HCWeSetAppSettings.instance().isInAppDeveloperMode());
        Screens.click(setup, R.id.philips_logo);
        assertTrue(HCWeSetAppSettings.instance().isInAppDeveloperMode());
        assertEquals("App Developer Mode Enabled", ShadowToast.getTextOfLatestToast());
        LoggingManager logging = LoggingManager.instance();
        // The folder name is appended to the Downloads path as a plain string, and the file name
        // is placed inside the result.
        File log = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                + logging.getLogFolderName(), logging.getLogFileName());
        // The file is created in the background, so the test polls for it.
        Screens.await("log file", log::exists);

        // Two back presses lead from about-the-app to the home screen.
        setup.onBackPressed();
        setup.onBackPressed();
        assertEquals(State.PHILIPS_PLAY_HOME, Screens.state(setup));
        drawerRow(setup, 7);
        ListView help = (ListView) Screens.view(setup, R.id.listViewSettings);
        // With developer mode on, help has three rows, and the third (index 2) opens developer
        // options.
        assertEquals(3, help.getAdapter().getCount());
        Screens.tapRow(setup, R.id.listViewSettings, 2);
        assertTrue(Screens.screen(setup) instanceof PhilipsDeveloperOptionsFragment);

        Screens.tapRow(setup, R.id.list_view_developer_options, 0);
        // The send row starts a chooser that wraps an ACTION_SEND whose stream is the log file's
        // URI.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(Uri.fromFile(log), mail.getParcelableExtra(Intent.EXTRA_STREAM));

        // Back from the mail app, OK deletes the log that was sent (a second link to it sees its
        // name go) and logging starts again.
        Path sent = Files.createLink(new File(log.getParentFile(), "sent.log").toPath(), log.toPath());
        // Leaving the activity and coming back brings up the dialog, and its neutral button is the
        // OK button.
        app.pause().stop().restart().start().resume();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Deleting the log drops the link count of "sent.log" from 2 to 1. A log that exists again
        // means logging created a new file.
        Screens.await("the sent log deleted", () -> links(sent) == 1 && log.exists());
    }

    /**
     * Reads the hard-link count, which needs a Unix file system. The IOException is wrapped as
     * unchecked so that the method can be called inside a lambda.
     */
    private static int links(Path file) {
        try {
            return (Integer) Files.getAttribute(file, "unix:nlink");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Opens the home screen's drawer with its menu button and taps a row. */
    private static void drawerRow(SetupActivity setup, int position) {
        // Builds the row's view from the adapter and performs the item click on it. Screens.idle
        // then runs the work that the click posted.
        Screens.click(setup, R.id.imageViewMenu);
        ListView rows = (ListView) setup.findViewById(R.id.listViewHomeMenu);
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        Screens.idle();
    }
}
