/*
 * Drives the collage editor through saving, sharing, setting a wallpaper and reopening a saved
 * collage for editing, and checks what each leaves behind: files, toasts, started intents, the
 * wallpaper and the shared Collage singleton. Before every test, setUp starts a new process and
 * opens an editor on a fresh collage. Each test compares that collage's output bitmap with what
 * the app wrote or handed out, using samePicture. The reopen test passes the saved file through
 * the main screen's list into a second editor and edits it there.
 */
package com.activity;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import com.DeviceHost;
import com.apptech.labs.picmixfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashSet;

import siso.AutoCollage.Collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedCollageTest {
    private CollageEditorActivity editor;

    /**
     * Runs before each test so every test gets its own process and editor; save() relies on
     * MyCollage holding only the file written by that test's own click.
     */
    @Before
    public void setUp() throws Exception {
        DeviceHost.newProcess();
        editor = Flows.showCollage(Flows.editorIntent(3, 3, R.id.Portrait));
    }

    /**
     * Compares two bitmaps loosely, since JPEG round trips shift colours a little; alpha is not
     * compared, and bitmaps of different sizes never match.
     */
    private static boolean samePicture(Bitmap a, Bitmap b) {
        if (a.getWidth() != b.getWidth() || a.getHeight() != b.getHeight()) {
            return false;
        }
        // Samples a grid every 37 pixels from offset 5 rather than every pixel; a 200 by 100
        // bitmap is checked at x = 5, 42, 79, 116, 153, 190 and y = 5, 42, 79, which is 18 points.
        for (int y = 5; y < a.getHeight(); y += 37) {
            for (int x = 5; x < a.getWidth(); x += 37) {
                int p = a.getPixel(x, y), q = b.getPixel(x, y);
                // Sums the absolute red, green and blue differences at a point; red 100 against
                // 120 and blue 10 against 50 give 20 + 40 = 60, which still passes, while 61
                // fails.
                if (Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
                        + Math.abs(Color.blue(p) - Color.blue(q)) > 60) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Saves from the editor's menu and returns the saved file. */
    private File save() {
        shadowOf(editor).clickMenuItem(R.id.action_save);
        // listFiles returns null when the folder does not exist, so a save that never creates
        // MyCollage fails here with a NullPointerException rather than at the assertion.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "MyCollage").listFiles();
        assertEquals(1, saved.length);
        return saved[0];
    }

    @Test
    public void saveWritesTheCollageAsJpegAndScansIt() {
        File file = save();
        // The name must be Collage_ followed by digits and the .jpg extension, nothing else.
        assertTrue(file.getName().matches("Collage_\\d+\\.jpg"));
        assertEquals("Saved to: " + file.getPath(), ShadowToast.getTextOfLatestToast());
        // The saved path must also have been handed to the media scanner, not only written to
        // disk.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
        assertTrue(samePicture(Collage.getInstance().getOutputBitmap(), BitmapFactory.decodeFile(file.getPath())));
    }

    @Test
    public void shareOffersTheCollageAsJpeg() throws Exception {
        shadowOf(editor).clickMenuItem(R.id.action_share);
        // The share action wraps an ACTION_SEND intent inside a chooser, so the send intent is
        // read from the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reads the shared image back through the content resolver, as a receiving app would, and
        // compares it with the collage on screen.
        try (InputStream in = editor.getContentResolver().openInputStream(stream)) {
            assertTrue(samePicture(Collage.getInstance().getOutputBitmap(), BitmapFactory.decodeStream(in)));
        }
        assertTrue(new File(editor.getExternalCacheDir(), "collage.jpg").isFile());
    }

    @Test
    public void wallpaperIsSetWithThePermissionOrAfterItIsGranted() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(editor).clickMenuItem(R.id.action_setasWallpaper);
        // Without the wallpaper permission, the first click asks for it with request code 1002
        // instead of applying the wallpaper.
        assertEquals(1002, shadowOf(editor).getLastRequestedPermission().requestCode);
        // Simulates the system's answer to that request: a denial must give the failure toast, and
        // a grant, fed in next, the success toast.
        editor.onRequestPermissionsResult(1002, new String[] { Manifest.permission.SET_WALLPAPER },
                new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals("Wallpaper not applied successfully", ShadowToast.getTextOfLatestToast());

        editor.onRequestPermissionsResult(1002, new String[] { Manifest.permission.SET_WALLPAPER },
                new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals("Wallpaper applied successfully", ShadowToast.getTextOfLatestToast());

        // Once the permission is granted to the whole app, a click must apply the wallpaper at
        // once; the toast reset makes sure the latest toast comes from this click and not from the
        // granted callback above.
        shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER);
        ShadowToast.reset();
        shadowOf(editor).clickMenuItem(R.id.action_setasWallpaper);
        assertEquals("Wallpaper applied successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(samePicture(Collage.getInstance().getOutputBitmap(),
                shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM)));
    }

    @Test
    public void aSavedCollageOpensFromTheMainScreenForEditing() throws Exception {
        // Copies the bitmap before anything else, because Collage.getInstance() later returns the
        // reopened collage, and the copy keeps the first picture to compare against.
        Bitmap shown = Collage.getInstance().getOutputBitmap().copy(Bitmap.Config.ARGB_8888, false);
        File file = save();
        editor.finish();
        // Registers the saved file under MyCollage and keeps the path this returns, which the main
        // screen must pass on unchanged.
        String path = DeviceHost.insertFile("MyCollage", file.getName(), out -> Files.copy(file.toPath(), out));

        // Pausing and resuming the main screen makes it rescan, and the list is filled
        // asynchronously, hence the wait for exactly one row.
        Flows.mainScreen.pause().resume();
        MainActivity main = Flows.mainScreen.get();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.collageList);
        DeviceHost.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // Tapping a saved collage must open the editor in edit mode with the file's path and
        // orientation 0.
        assertTrue(open.getBooleanExtra("edit", false));
        assertEquals(path, open.getStringExtra("Editfilepath"));
        assertEquals(0, open.getIntExtra("Orientation", -1));

        // Cleared so the latest dialog is the one the new editor shows while it loads.
        ShadowDialog.reset();
        CollageEditorActivity opened = Flows.showCollage(open);
        assertEquals(opened.getString(R.string.LOADING),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.DiaTxt)).getText().toString());
        Collage collage = Collage.getInstance();
        assertTrue(samePicture(shown, collage.getOutputBitmap()));
        // Compared as sets, so only which photos were loaded matters and not their order.
        assertEquals(new HashSet<>(BrowseImagesActivity.selectedPaths), new HashSet<>(opened.filePaths));
        assertEquals(3, CollageEditorActivityTest.shownColors(collage).size());

        int top = CollageEditorActivityTest.cellColor(collage, 0);
        // The drag starts 10 pixels inside image 0, near the top edge, and ends 10 pixels inside
        // the top-left corner of image 2; afterwards cell 2 must show the colour that cell 0 had.
        float[] from = { collage.getAllImageROI().getxROI(0) + 10, 10 };
        float[] to = { 10, collage.getAllImageROI().getyROI(2) + 10 };
        opened.collageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        opened.collageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to[0], to[1], 0));
        assertEquals(top, CollageEditorActivityTest.cellColor(collage, 2));

        shadowOf(opened).clickMenuItem(R.id.action_remove);
        // The remove menu adds views to mainlayout, and the view with id 1 is clicked to remove an
        // image; three images become two, both in the layout and on screen.
        opened.findViewById(R.id.mainlayout).findViewById(1).performClick();
        assertEquals(2, collage.getAllImageROI().getCount());
        assertEquals(2, CollageEditorActivityTest.shownColors(collage).size());
    }

    @Test
    public void aPictureWithoutLayoutCannotBeEdited() throws Exception {
        // A plain 100 by 100 black JPEG in MyCollage carries no collage layout to restore.
        String path = DeviceHost.insertPhoto("MyCollage", "plain.jpg", Color.BLACK, 100, 100);
        Intent open = new Intent(editor, CollageEditorActivity.class).putExtra("edit", true)
                .putExtra("Editfilepath", path).putExtra("Orientation", 0);
        CollageEditorActivity opened = Flows.showCollage(open);
        // Opening it for editing must show the edit-failure toast and finish the editor.
        assertEquals(opened.getString(R.string.ERROR_MSG_COLLAGE_EDIT_FAILURE), ShadowToast.getTextOfLatestToast());
        assertTrue(opened.isFinishing());
    }
}
