/*
 * Tests the editor's Add flow across three activities. The editor starts the folder list for a
 * result, and the folder list forwards that request to the image browser and finishes. The
 * browser's result then goes back to the editor, which adds the photos to the shared Collage.
 * addFromFolder drives the first steps and keeps the editor and the request in fields for the
 * tests.
 */
package com.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.DeviceHost;
import com.apptech.labs.picmixfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import siso.AutoCollage.Collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddImagesTest {
    private CollageEditorActivity editor;
    private ShadowActivity.IntentForResult folderListRequest;

    @Before
    public void setUp() throws Exception {
        // Clears static state left by earlier tests, such as the browser's selected lists, so each
        // test starts like a new process.
        DeviceHost.newProcess();
    }

    /** An editor with selected of photos photos, its Add menu, the folder list and its folder. */
    private BrowseImagesActivity addFromFolder(int photos, int selected) throws Exception {
        editor = Flows.showCollage(Flows.editorIntent(photos, selected, R.id.Portrait));
        shadowOf(editor).clickMenuItem(R.id.action_add);
        folderListRequest = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(100, folderListRequest.requestCode);
        // count is the room left out of six cells; for example, 3 selected leaves 3.
        assertEquals(6 - selected, folderListRequest.intent.getIntExtra("count", 0));
        FolderList folders = Robolectric.buildActivity(FolderList.class, folderListRequest.intent).setup().get();
        ListView list = (ListView) folders.findViewById(R.id.folderlistView);
        // Clicking the first folder is the user's pick; the folder list must then finish and hand
        // the request on.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(folders.isFinishing());
        Intent browse = shadowOf(folders).getNextStartedActivity();
        // FLAG_ACTIVITY_FORWARD_RESULT sends the browser's result to the editor rather than to the
        // finished folder list.
        assertTrue((browse.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        return Robolectric.buildActivity(BrowseImagesActivity.class, browse).setup().get();
    }

    @Test
    public void addsThePickedPhotosToTheCollage() throws Exception {
        // Five photos with three in the collage: positions 3 and 4 are the two not yet used, so
        // the collage reaches five distinct colours.
        BrowseImagesActivity browse = addFromFolder(5, 3);
        Flows.tap(browse, 3);
        Flows.tap(browse, 4);
        shadowOf(browse).clickMenuItem(R.id.action_addImages);
        assertTrue(browse.isFinishing());

        // The reset lets getLatestDialog below see only the dialog opened on receiving the result.
        ShadowDialog.reset();
        shadowOf(editor).receiveResult(folderListRequest.intent, Activity.RESULT_OK,
                DeviceHost.delivered(shadowOf(browse).getResultIntent()));
        assertEquals(editor.getString(R.string.ADDING),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.DiaTxt)).getText().toString());
        Collage collage = Collage.getInstance();
        // Adding finishes asynchronously; the wait ends only when five cells exist and the view
        // shows the new output bitmap.
        DeviceHost.waitFor(() -> collage.getAllImageROI().getCount() == 5 && collage.getOutputBitmap() != null
                && ((BitmapDrawable) editor.collageView.getDrawable()).getBitmap() == collage.getOutputBitmap());
        assertEquals(new HashSet<>(Arrays.asList(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA)),
                CollageEditorActivityTest.shownColors(collage));
        assertEquals(5, editor.filePaths.size());
        Bundle state = new Bundle();
        // The saved state must list five image ids as well, or a recreated editor would come back
        // with the old three.
        editor.onSaveInstanceState(state);
        assertEquals(5, state.getIntegerArrayList("ImageIds").size());
    }

    @Test
    public void addModeKeepsToTheRoomLeft() throws Exception {
        BrowseImagesActivity browse = addFromFolder(6, 4);
        shadowOf(browse).clickMenuItem(R.id.action_addImages);
        assertEquals(browse.getString(R.string.ZERO_SELECTED), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 3; i++) {
            Flows.tap(browse, i);
        }
        // Four of six cells are used, so two taps are accepted and the third shows the error with
        // the room left, 2.
        assertEquals(browse.getString(R.string.AddErrorMsg) + " 2", ShadowToast.getTextOfLatestToast());
        shadowOf(browse).clickMenuItem(R.id.action_addImages);
        assertEquals(2, shadowOf(browse).getResultIntent().getStringArrayListExtra("filepath").size());
    }

    @Test
    public void aFullCollageTakesNoMore() throws Exception {
        editor = Flows.showCollage(Flows.editorIntent(6, 6, R.id.Portrait));
        shadowOf(editor).clickMenuItem(R.id.action_add);
        assertEquals(editor.getString(R.string.MAX_ALREADY_SELECTED), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void goingBackLeavesTheCollageAsItWas() throws Exception {
        BrowseImagesActivity browse = addFromFolder(3, 2);
        Flows.tap(browse, 2);
        shadowOf(browse).clickMenuItem(android.R.id.home);
        assertTrue(browse.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(browse).getResultCode());
        shadowOf(editor).receiveResult(folderListRequest.intent, Activity.RESULT_CANCELED, null);

        // A new folder list on the same request shows that leaving with Up also finishes it
        // without touching the collage.
        FolderList folders = Robolectric.buildActivity(FolderList.class, folderListRequest.intent).setup().get();
        shadowOf(folders).clickMenuItem(android.R.id.home);
        assertTrue(folders.isFinishing());
        DeviceHost.waitForIdle();
        assertEquals(2, Collage.getInstance().getAllImageROI().getCount());
        assertEquals(2, editor.filePaths.size());
    }
}
