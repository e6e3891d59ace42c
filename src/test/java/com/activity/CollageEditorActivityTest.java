/*
 * Tests the collage editor on photos placed by Flows. It covers building the collage in each
 * orientation, failing on an unreadable photo, the help overlays, touch panning, swapping and
 * pinch resizing, removing cells, and waiting for the main screen's start broadcast. The checks
 * read the shared Collage's output bitmap directly: each cell's rectangle comes from
 * getAllImageROI, and a cell's photo is known by the colour sampled in it, matched to the nearest
 * entry of Flows.COLORS.
 */
package com.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.DeviceHost;
import com.apptech.labs.picmixfree.R;
import com.utility.AdRequestFactory;
import com.utility.ModePrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import siso.AutoCollage.Collage;
import siso.AutoCollage.ImageROIInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollageEditorActivityTest {

    @Before
    public void setUp() throws Exception {
        // Resets static state, including the LocalBroadcastManager instance that the start
        // broadcast test relies on.
        DeviceHost.newProcess();
    }

    /**
     * The colour drawn at a quarter into cell i of the collage, as the nearest of Flows.COLORS.
     */
    static int cellColor(Collage collage, int i) {
        // Sampling a quarter of the way into the cell keeps away from its centre; for example, a
        // cell at x 100 with width 200 is sampled at x 150.
        ImageROIInfo roi = collage.getAllImageROI();
        return nearest(collage.getOutputBitmap(), roi.getxROI(i) + roi.getWidth(i) / 4,
                roi.getyROI(i) + roi.getHeight(i) / 4);
    }

    private static int nearest(Bitmap bitmap, int x, int y) {
        int pixel = bitmap.getPixel(x, y);
        // Picks the colour with the least summed RGB difference: a JPEG pixel of (250,5,5) is 15
        // from red, well within the 60 allowed, while a sample near no photo colour fails the
        // test.
        int best = 0;
        for (int c = 1; c < Flows.COLORS.length; c++) {
            if (distance(Flows.COLORS[c], pixel) < distance(Flows.COLORS[best], pixel)) {
                best = c;
            }
        }
        assertTrue("no photo colour at " + x + "," + y, distance(Flows.COLORS[best], pixel) < 60);
        return Flows.COLORS[best];
    }

    private static int distance(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b));
    }

    static Set<Integer> shownColors(Collage collage) {
        Set<Integer> colors = new HashSet<>();
        for (int i = 0; i < collage.getAllImageROI().getCount(); i++) {
            colors.add(cellColor(collage, i));
        }
        return colors;
    }

    static int[] cellPixels(Collage collage, int i) {
        ImageROIInfo roi = collage.getAllImageROI();
        // getPixels copies the cell rectangle with a stride of its width, so the array holds the
        // cell row by row with no gaps.
        int[] pixels = new int[roi.getWidth(i) * roi.getHeight(i)];
        collage.getOutputBitmap().getPixels(pixels, 0, roi.getWidth(i), roi.getxROI(i), roi.getyROI(i),
                roi.getWidth(i), roi.getHeight(i));
        return pixels;
    }

    private static MotionEvent event(int action, float... xy) {
        // xy holds x,y pairs, one per pointer; pointer i gets id i, so two pairs make a two-finger
        // event.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The same uptime serves as both down and event time; metaState, buttonState, deviceId,
        // edgeFlags, source and flags are 0, and the x and y precision are 1.
        return MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void touch(View view, int action, float... xy) {
        view.dispatchTouchEvent(event(action, xy));
    }

    /** The centre of cell i in the view's coordinates (the view shows the collage at its size). */
    private static float[] centre(Collage collage, int i) {
        Rect r = new Rect();
        ImageROIInfo roi = collage.getAllImageROI();
        r.set(roi.getxROI(i), roi.getyROI(i), roi.getxROI(i) + roi.getWidth(i), roi.getyROI(i) + roi.getHeight(i));
        // exactCenter keeps the half pixel: a cell from x 0 to 101 has its centre at 50.5.
        return new float[] { r.exactCenterX(), r.exactCenterY() };
    }

    @Test
    public void createsACollageOfTheSelectedPhotosInPortraitAndLandscape() throws Exception {
        CollageEditorActivity editor = Flows.showCollage(Flows.editorIntent(4, 3, R.id.Portrait));
        Collage collage = Collage.getInstance();
        assertEquals(3, collage.getAllImageROI().getCount());
        assertEquals(new HashSet<>(Arrays.asList(Color.RED, Color.GREEN, Color.BLUE)), shownColors(collage));
        assertEquals(collage.getOutputBitmap(), ((BitmapDrawable) editor.collageView.getDrawable()).getBitmap());
        // Portrait is taller than wide; the landscape run below checks the reverse.
        assertTrue(collage.getCollageHeight() > collage.getCollageWidth());
        editor.finish();

        // A second editor in the same test needs the static state reset again, and the landscape
        // qualifier is set before that editor is built.
        DeviceHost.newProcess();
        Intent landscape = Flows.editorIntent(2, 2, R.id.Landscape);
        RuntimeEnvironment.setQualifiers("+land");
        Flows.showCollage(landscape);
        collage = Collage.getInstance();
        assertTrue(collage.getCollageWidth() > collage.getCollageHeight());
        assertEquals(new HashSet<>(Arrays.asList(Color.RED, Color.GREEN)), shownColors(collage));
    }

    @Test
    public void aPhotoThatCannotBeReadEndsTheEditor() throws Exception {
        // These four bytes are not a decodable image, even though they are stored under a .jpg
        // name.
        DeviceHost.insertFile("Pictures", "broken.jpg", out -> out.write(new byte[] { 1, 2, 3, 4 }));
        Intent intent = Flows.editorIntent(1, 2, R.id.Portrait);
        CollageEditorActivity editor = Flows.showCollage(intent);
        assertEquals(editor.getString(R.string.ERROR_MSG_COLLAGE_FAILURE), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void helpShowsUntilTouchedAndAgainFromTheMenu() throws Exception {
        CollageEditorActivity editor = Flows.showCollage(Flows.editorIntent(2, 2, R.id.Portrait));
        View help = editor.findViewById(R.id.helplayout);
        assertEquals(View.VISIBLE, help.getVisibility());
        assertEquals(View.VISIBLE, editor.moreSettingsHelpView.getVisibility());

        touch(help, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(View.GONE, help.getVisibility());
        // Dismissing the help stores app_help_edit as 1; -1 here would mean the key was never
        // written.
        assertEquals(1L, ModePrefs.getLong(editor, "com.mmt.mixed_data_file", "app_help_edit", -1L));
        touch(editor.moreSettingsHelpView.findViewById(R.id.close_helper), MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(View.GONE, editor.moreSettingsHelpView.getVisibility());

        shadowOf(editor).clickMenuItem(R.id.action_showHelp);
        assertEquals(View.VISIBLE, help.getVisibility());

        // A later editor reads that flag, so neither help view appears and the extra help view is
        // never created.
        CollageEditorActivity next = Flows.showCollage(editor.getIntent());
        assertEquals(View.GONE, next.findViewById(R.id.helplayout).getVisibility());
        assertTrue(next.moreSettingsHelpView == null);
    }

    @Test
    public void touchPansSwapsResizesAndPreviews() throws Exception {
        Intent intent = Flows.editorIntent(3, 3, R.id.Portrait);
        // The seed makes the editor's random choices repeatable; the field is private, so it is
        // reached by reflection.
        Field random = AdRequestFactory.class.getDeclaredField("RANDOM");
        random.setAccessible(true);
        ((Random) random.get(null)).setSeed(2); // the create then swaps the first two photos
        CollageEditorActivity editor = Flows.showCollage(intent);
        Bundle state = new Bundle();
        editor.onSaveInstanceState(state);
        ArrayList<String> selected = intent.getStringArrayListExtra("filepath");
        // The saved paths show the swap that the seed produces.
        assertEquals(Arrays.asList(selected.get(1), selected.get(0), selected.get(2)),
                state.getStringArrayList("filepath"));
        Collage collage = Collage.getInstance();
        View view = editor.collageView;
        // Pixel copies are taken before the gestures so the test can tell which cells change.
        int[] first = cellPixels(collage, 0), second = cellPixels(collage, 1);
        float[] c0 = centre(collage, 0), c2 = centre(collage, 2);

        // A 20 px drag inside cell 0 pans its photo, so only that cell's pixels change.
        touch(view, MotionEvent.ACTION_DOWN, c0[0], c0[1]);
        touch(view, MotionEvent.ACTION_MOVE, c0[0] + 20, c0[1]);
        touch(view, MotionEvent.ACTION_UP, c0[0] + 20, c0[1]);
        assertTrue(!Arrays.equals(first, cellPixels(collage, 0)));
        assertTrue(Arrays.equals(second, cellPixels(collage, 1)));

        int color0 = cellColor(collage, 0), color2 = cellColor(collage, 2);
        // Dragging from cell 0's centre into cell 2 shows an overlay preview of the dragged photo,
        // sampled an eighth in from its corner; releasing swaps the photos of the two cells.
        touch(view, MotionEvent.ACTION_DOWN, c0[0], c0[1]);
        touch(view, MotionEvent.ACTION_MOVE, c2[0], c2[1]);
        View overlay = editor.findViewById(R.id.imageoverlayView);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        Bitmap preview = ((BitmapDrawable) ((ImageView) overlay).getDrawable()).getBitmap();
        assertEquals(color0, nearest(preview, preview.getWidth() / 8, preview.getHeight() / 8));
        touch(view, MotionEvent.ACTION_UP, c2[0], c2[1]);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(color0, cellColor(collage, 2));
        assertEquals(color2, cellColor(collage, 0));

        int[] bottom = cellPixels(collage, 2);
        // A second finger goes down 20 px on the other side of the centre, then both spread to 50
        // px. The gap grows from 40 to 100, so the photo in cell 2 is scaled: its pixels change
        // but its colour stays.
        touch(view, MotionEvent.ACTION_DOWN, c2[0], c2[1]);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                c2[0] - 20, c2[1], c2[0] + 20, c2[1]);
        touch(view, MotionEvent.ACTION_MOVE, c2[0] - 50, c2[1], c2[0] + 50, c2[1]);
        assertTrue(!Arrays.equals(bottom, cellPixels(collage, 2)));
        assertEquals(color0, cellColor(collage, 2));
    }

    @Test
    public void removeModeDeletesImagesButKeepsTwo() throws Exception {
        CollageEditorActivity editor = Flows.showCollage(Flows.editorIntent(3, 3, R.id.Portrait));
        Collage collage = Collage.getInstance();
        shadowOf(editor).clickMenuItem(R.id.action_remove);
        // In remove mode, mainlayout holds one button per cell.
        RelativeLayout buttons = (RelativeLayout) editor.findViewById(R.id.mainlayout);
        assertEquals(3, buttons.getChildCount());

        Set<Integer> kept = shownColors(collage);
        // The expected set is the shown colours minus cell 1's, the cell removed by the second
        // button.
        kept.remove(cellColor(collage, 1));
        buttons.getChildAt(1).performClick();
        assertEquals(2, collage.getAllImageROI().getCount());
        assertEquals(kept, shownColors(collage));
        assertEquals(2, buttons.getChildCount());
        assertEquals(2, BrowseImagesActivity.selectedPaths.size());

        // At two cells, removal is refused with a toast, since two is the minimum the editor
        // keeps.
        buttons.getChildAt(0).performClick();
        assertEquals("Min 2 images should be there", ShadowToast.getTextOfLatestToast());
        assertEquals(2, collage.getAllImageROI().getCount());

        shadowOf(editor).clickMenuItem(R.id.action_done);
        // Done leaves remove mode and takes away every remove button.
        assertEquals(0, buttons.getChildCount());
    }

    @Test
    public void waitsForStartWhileTheMainScreenScans() throws Exception {
        Intent intent = Flows.editorIntent(2, 2, R.id.Portrait);
        // With collageIdle false, the editor holds off building; after 300 ms and an idle looper,
        // the view must still be empty.
        MainActivity.collageIdle = false;
        CollageEditorActivity editor = Robolectric.buildActivity(CollageEditorActivity.class, intent).setup().get();
        Thread.sleep(300);
        DeviceHost.waitForIdle();
        assertTrue(editor.collageView.getDrawable() == null);

        // The start broadcast lets the editor go on and show the collage.
        LocalBroadcastManager.getInstance(editor).sendBroadcast(new Intent("start"));
        DeviceHost.waitFor(() -> editor.collageView.getDrawable() != null);
    }
}
