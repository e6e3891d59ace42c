/*
 * Tests the image browser: picking two to six photos from a folder's grid, the counter and the
 * strip of chosen photos, and how Create and the collage mode menu pick the orientation passed to
 * the editor. The selection lives in static lists on BrowseImagesActivity, so each test first
 * clears them through DeviceHost.newProcess. The small helpers hand the work on to Flows or read
 * back the counter text.
 */
package com.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DeviceHost;
import com.apptech.labs.picmixfree.R;
import com.utility.CollageConfig;
import com.utility.ModePrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseImagesActivityTest {
    private BrowseImagesActivity browse;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        DeviceHost.newProcess();
    }

    private void openFolder(int photos) throws Exception {
        browse = Flows.openFolder(photos);
        grid = (GridView) browse.findViewById(R.id.gridViewimage);
    }

    private void tap(int position) {
        Flows.tap(browse, position);
    }

    private void choose(boolean remember, int orientation) {
        Flows.choose(browse, remember, orientation);
    }

    private String counter() {
        return ((TextView) browse.findViewById(R.id.borderTxt)).getText().toString();
    }

    /**
     * True only when the counter carries exactly one ForegroundColorSpan and that span is red; a
     * plain String counts as not red.
     */
    private boolean counterIsRed() {
        CharSequence text = ((TextView) browse.findViewById(R.id.borderTxt)).getText();
        return text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class)
                .length == 1 && ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class)[0]
                .getForegroundColor() == Color.RED;
    }

    @Test
    public void selectsUpToSixPhotosAndCreatesWithTheChosenOrientation() throws Exception {
        openFolder(7);
        View first = grid.getAdapter().getView(0, null, grid);
        ImageView thumbnail = (ImageView) ((ViewGroup) first).getChildAt(0);
        // Waits until the first thumbnail has a bitmap, so the grid has loaded its images before
        // any tap.
        DeviceHost.waitFor(() -> Flows.hasBitmap(thumbnail));

        assertEquals("Selected 0/6 images", counter());
        assertTrue(counterIsRed());
        tap(0);
        // One photo is still below the minimum of two, so the counter stays red; at two it turns
        // plain.
        assertTrue(counterIsRed());
        tap(1);
        assertEquals("Selected 2/6 images", counter());
        assertTrue(!counterIsRed());
        // Positions 2 to 6 try five more photos: four are accepted up to six, and the seventh is
        // refused with MAX_SELECTED.
        for (int i = 2; i < 7; i++) {
            tap(i);
        }
        assertEquals(getString(R.string.MAX_SELECTED), ShadowToast.getTextOfLatestToast());
        assertEquals(6, BrowseImagesActivity.selectedPaths.size());
        assertTrue(counterIsRed());

        LinearLayout strip = (LinearLayout) browse.findViewById(R.id.linearhorizontallayout);
        // The id is read before the click, because removing an entry shifts the later ones down.
        int removedId = BrowseImagesActivity.selectedImageIds.get(2);
        strip.getChildAt(2).performClick();
        assertEquals(5, BrowseImagesActivity.selectedPaths.size());
        assertTrue(!BrowseImagesActivity.selectedImageIds.contains(removedId));
        assertEquals("Selected 5/6 images", counter());

        choose(false, R.id.Landscape);
        Intent editor = shadowOf(browse).getNextStartedActivity();
        assertEquals(CollageEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(BrowseImagesActivity.selectedPaths, editor.getStringArrayListExtra("filepath"));
        assertEquals(BrowseImagesActivity.selectedImageIds, editor.getIntegerArrayListExtra("ImageIds"));
        // Landscape is passed as 1 and portrait as 0; without remember, the stored mode stays -1,
        // not chosen.
        assertEquals(1, editor.getIntExtra("Orientation", -1));
        assertEquals(-1, ModePrefs.getMode(browse));
    }

    @Test
    public void clearAndTooFewPhotosAreRefused() throws Exception {
        CollageConfig.screenWidth = CollageConfig.screenHeight = 0; // no Create has run in this process
        // Running onCreate again is expected to work out the screen size afresh, and the strip's
        // hint cell then spans the display's width.
        RuntimeEnvironment.getApplication().onCreate();
        openFolder(2);
        LinearLayout strip = (LinearLayout) browse.findViewById(R.id.linearhorizontallayout);
        assertEquals(browse.getResources().getDisplayMetrics().widthPixels,
                strip.getChildAt(0).findViewById(R.id.defaultcontent).getWidth());
        tap(0);
        // One photo is too few: Create shows MIN_SELECTED and starts nothing.
        shadowOf(browse).clickMenuItem(R.id.action_create);
        assertEquals(getString(R.string.MIN_SELECTED), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(browse).getNextStartedActivity() == null);

        tap(1);
        // Clear empties both lists, and the strip shows its default hint again.
        shadowOf(browse).clickMenuItem(R.id.action_clear);
        assertEquals(0, BrowseImagesActivity.selectedPaths.size());
        assertEquals("Selected 0/6 images", counter());
        TextView hint = (TextView) strip.getChildAt(0).findViewById(R.id.defaultcontent);
        assertEquals(getString(R.string.DEFAULT_SELECTION_CONTENT), hint.getText().toString());

        // The photo tapped here stays in the static lists when a second browser opens on a folder
        // named Gone; Clear in that browser empties them, which shows the selection is shared
        // between instances.
        tap(0);
        Intent gone = new Intent(browse, BrowseImagesActivity.class).putExtra("FolderName", "Gone");
        BrowseImagesActivity empty = Robolectric.buildActivity(BrowseImagesActivity.class, gone).setup().get();
        shadowOf(empty).clickMenuItem(R.id.action_clear);
        assertEquals(0, BrowseImagesActivity.selectedPaths.size());
    }

    @Test
    public void rememberedOrientationSkipsTheChoice() throws Exception {
        openFolder(2);
        tap(0);
        tap(1);
        // Remembering stores the orientation as the collage mode, 0 for portrait.
        choose(true, R.id.Portrait);
        assertEquals(0, shadowOf(browse).getNextStartedActivity().getIntExtra("Orientation", -1));
        assertEquals(0, ModePrefs.getMode(browse));

        ShadowDialog.reset();
        shadowOf(browse).clickMenuItem(R.id.action_create);
        // Runs pending fragment work, so a dialog, if one were shown, would exist before the
        // check.
        browse.getFragmentManager().executePendingTransactions();
        assertTrue(ShadowDialog.getLatestDialog() == null);
        assertEquals(0, shadowOf(browse).getNextStartedActivity().getIntExtra("Orientation", -1));
    }

    @Test
    public void collageModeDialogStoresOrClearsTheMode() throws Exception {
        openFolder(2);
        AlertDialog dialog = pickMode(1);
        // With no mode stored, the dialog offers two choices.
        assertEquals(2, dialog.getListView().getCount());
        assertEquals(1, ModePrefs.getMode(browse));

        // Once a mode is stored, a third item, Clear choice, appears; checking it sets the mode
        // back to -1.
        dialog = pickMode(2);
        assertEquals(Arrays.asList("Portrait", "Landscape", "Clear choice"), Arrays.asList(
                dialog.getListView().getAdapter().getItem(0), dialog.getListView().getAdapter().getItem(1),
                dialog.getListView().getAdapter().getItem(2)));
        assertEquals(-1, ModePrefs.getMode(browse));

        dialog = pickMode(-1);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(-1, ModePrefs.getMode(browse));
    }

    /**
     * Opens the collage mode dialog and, unless item is -1, checks that item and presses OK.
     */
    private AlertDialog pickMode(int item) {
        shadowOf(browse).clickMenuItem(R.id.action_collage_mode);
        browse.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // An item of -1 only opens the dialog and leaves the buttons to the caller.
        if (item >= 0) {
            dialog.getListView().setItemChecked(item, true);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Lets the main looper handle what OK posted before the mode is read.
            DeviceHost.waitForIdle();
        }
        return dialog;
    }

    private String getString(int id) {
        return browse.getString(id);
    }
}
