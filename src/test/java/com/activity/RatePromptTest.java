/*
 * Robolectric tests of the rating prompt that the main screen shows depending on the launch count
 * stored in ModePrefs. startAtLaunch writes that count and starts the main screen. press clicks a
 * dialog button and returns the dialog that follows, so chained calls walk through the prompt's
 * steps. The tests check that the prompt appears at launch 5 but not 4, that its buttons reset or
 * suppress it, and that rating now leads to the store or to a feedback mail.
 */
package com.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.DeviceHost;
import com.utility.ModePrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        DeviceHost.newProcess();
    }

    /** Starts the main screen at launch count launches; returns the rate dialog it shows, if any. */
    private AlertDialog startAtLaunch(long launches) throws Exception {
        // The preference file and key the app reads for its launch count, the same value
        // launches() reads back.
        ModePrefs.putLong(RuntimeEnvironment.getApplication(), "com.mmt.mixed_data_file", "app_session_count", launches);
        // Clears earlier dialogs, so only one shown by this start can be returned.
        ShadowDialog.reset();
        main = Flows.startMain();
        return shownRateDialog();
    }

    private AlertDialog shownRateDialog() {
        main.getFragmentManager().executePendingTransactions();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs that were shown and then closed are skipped, so only the one still open is
            // returned.
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private AlertDialog press(AlertDialog dialog, int button) {
        // Clears earlier dialogs, so the returned dialog is one that this click opened.
        ShadowDialog.reset();
        dialog.getButton(button).performClick();
        DeviceHost.waitForIdle();
        return shownRateDialog();
    }

    private static long launches() {
        return ModePrefs.getLaunchCount(RuntimeEnvironment.getApplication());
    }

    @Test
    public void asksAtTheFifthLaunchAgainAfterLaterAndNeverAfterNo() throws Exception {
        assertNull(startAtLaunch(4));
        AlertDialog rate = startAtLaunch(5);
        assertEquals("Rate Photo Collage Maker", shadowOf(rate).getTitle().toString());
        // The neutral button shows nothing more and resets the count to 0, so launch 4 then shows
        // no prompt.
        assertNull(press(rate, DialogInterface.BUTTON_NEUTRAL));
        assertEquals(0L, launches());
        assertNull(startAtLaunch(4));

        rate = startAtLaunch(5);
        assertNull(press(rate, DialogInterface.BUTTON_NEGATIVE));
        // After the negative button, even launch 12 shows no prompt.
        assertNull(startAtLaunch(12));
    }

    @Test
    public void rateNowLeadsToTheStoreOrToAFeedbackMail() throws Exception {
        // The positive button opens a second dialog; its negative button opens the feedback
        // dialog.
        AlertDialog store = press(startAtLaunch(5), DialogInterface.BUTTON_POSITIVE);
        AlertDialog feedback = press(store, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Send e-mail", feedback.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(feedback, DialogInterface.BUTTON_POSITIVE);
        // The feedback dialog's positive button starts a chooser that wraps a mailto SENDTO
        // intent.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("feedback@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("", mail.getStringExtra(Intent.EXTRA_TEXT));

        feedback = press(press(startAtLaunch(5), DialogInterface.BUTTON_POSITIVE), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(launches() > 0);
        press(feedback, DialogInterface.BUTTON_NEGATIVE);
        // The count stays above 0 while the feedback dialog is open; its negative button resets it
        // to 0.
        assertEquals(0L, launches());

        store = press(startAtLaunch(5), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Store", store.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(store, DialogInterface.BUTTON_POSITIVE);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("market://details?id=com.apptech.labs.picmixfree"), view.getData());
        // After the store is opened, launch 6 shows no prompt.
        assertNull(startAtLaunch(6));
    }
}
