package com.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.GridView;

import com.DeviceHost;
import com.apptech.labs.picmixfree.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's screens driven as a person would: main screen, a folder, photos, the editor.
 */
final class Flows {
    static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA,
            Color.CYAN, Color.GRAY };

    private Flows() {
    }

    /** The main screen that startMain started last. */
    static ActivityController<MainActivity> mainScreen;

    static MainActivity startMain() throws Exception {
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        DeviceHost.waitFor(() -> MainActivity.collageIdle);
        return main;
    }

    /**
     * Photos in colours COLORS[0..photos) in one folder, the main screen's scan, then that folder.
     */
    static BrowseImagesActivity openFolder(int photos) throws Exception {
        for (int i = 0; i < photos; i++) {
            DeviceHost.insertPhoto("Pictures", "p" + i + ".jpg", COLORS[i], 160, 120);
        }
        MainActivity main = startMain();
        main.onFolderSelected(0);
        return Robolectric.buildActivity(BrowseImagesActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
    }

    /** Whether view shows a loaded picture rather than its small placeholder. */
    static boolean hasBitmap(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable && view.getDrawable().getIntrinsicWidth() > 48;
    }

    static void tap(BrowseImagesActivity browse, int position) {
        GridView grid = (GridView) browse.findViewById(R.id.gridViewimage);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
    }

    /**
     * Create, then an orientation in the choice dialog.
     */
    static void choose(BrowseImagesActivity browse, boolean remember, int orientation) {
        shadowOf(browse).clickMenuItem(R.id.action_create);
        browse.getFragmentManager().executePendingTransactions();
        Dialog choice = ShadowDialog.getLatestDialog();
        ((CheckBox) choice.findViewById(R.id.checkBox)).setChecked(remember);
        choice.findViewById(orientation).performClick();
    }

    /**
     * The editor started by creating a collage of the first photos of a folder of photos.
     */
    static Intent editorIntent(int photos, int selected, int orientation) throws Exception {
        BrowseImagesActivity browse = openFolder(photos);
        for (int i = 0; i < selected; i++) {
            tap(browse, i);
        }
        choose(browse, false, orientation);
        return shadowOf(browse).getNextStartedActivity();
    }

    /**
     * Starts the editor and waits until it shows its collage.
     */
    static CollageEditorActivity showCollage(Intent intent) throws Exception {
        CollageEditorActivity editor = Robolectric.buildActivity(CollageEditorActivity.class, DeviceHost.delivered(intent))
                .setup().get();
        DeviceHost.waitFor(() -> editor.isFinishing() || editor.collageView.getDrawable() != null);
        DeviceHost.waitForIdle();
        return editor;
    }
}
