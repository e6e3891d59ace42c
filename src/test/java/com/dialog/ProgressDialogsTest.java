/*
 * Checks the app's progress dialogs: the main screen's initializing dialog and a CreatingDialog
 * shown on its own. Both must show their text in the DiaTxt view of the dialog layout.
 */
package com.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.widget.TextView;

import com.DeviceHost;
import com.activity.MainActivity;
import com.apptech.labs.picmixfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogsTest {

    /**
     * Asserts the fragment's dialog is visible, cannot be cancelled by the user, and shows exactly
     * the given text.
     */
    private static void assertShowsText(DialogFragment dialog, String text) {
        assertTrue(dialog.getDialog().isShowing());
        assertFalse(dialog.isCancelable());
        assertEquals(text, ((TextView) dialog.getDialog().findViewById(R.id.DiaTxt)).getText().toString());
    }

    @Test
    public void mainScreenShowsInitializingWhileItScansAndCreatingWorksWhenShown() throws Exception {
        DeviceHost.newProcess();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the main screen's background work to finish; by then the initializing dialog
        // must have been the first one shown and must be hidden again.
        DeviceHost.waitFor(() -> MainActivity.collageIdle);
        Dialog initializing = ShadowDialog.getShownDialogs().get(0);
        assertEquals(main.getString(R.string.INITIALIZING),
                ((TextView) initializing.findViewById(R.id.DiaTxt)).getText().toString());
        assertFalse(initializing.isShowing());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CreatingDialog creating = new CreatingDialog();
        // A plain Activity hosts the dialog, so nothing from MainActivity is involved.
        creating.show(activity.getFragmentManager(), "creating");
        // show() only queues a fragment transaction, so without running it now getDialog() would
        // still be null when the text is checked.
        activity.getFragmentManager().executePendingTransactions();
        assertShowsText(creating, activity.getString(R.string.CREATING));
    }
}
