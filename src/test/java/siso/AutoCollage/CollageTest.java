/*
 * Tests the Collage engine directly: how many images create accepts, index checks on edits,
 * hit-testing points, the other create forms, building without the media store, deleting,
 * replacing and saving. setUp stores seven small photos, each with its own red level, and
 * configures a 200 by 100 ARGB collage. Where a call might never return, answerOf runs it on its
 * own thread, so the test fails instead of hanging.
 */
package siso.AutoCollage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.DeviceHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CollageTest {
    private final ArrayList<String> photos = new ArrayList<>();
    private Collage collage;

    @Before
    public void setUp() throws Exception {
        // Photo i is 80 by 60 with red 30 * i, so red runs 0, 30, ..., 180, and a photo can be
        // told from its colour.
        for (int i = 0; i < 7; i++) {
            photos.add(DeviceHost.insertPhoto("Pictures", "p" + i + ".jpg", Color.rgb(30 * i, 0, 0), 80, 60));
        }
        collage = new Collage(RuntimeEnvironment.getApplication());
        collage.setConfig(200, 100, Collage.PixelFormat.ARGB_8888);
    }

    @Test
    public void createTakesTwoToSixImages() {
        // One image is too few and seven are too many; a failed create leaves no output bitmap and
        // a last error about the image count.
        assertFalse(collage.create(new ArrayList<>(photos.subList(0, 1))));
        assertFalse(collage.create(new ArrayList<>(photos)));
        assertTrue(collage.getLastError().startsWith("Number of Input Images"));
        assertTrue(collage.getOutputBitmap() == null);
        assertTrue(collage.create(new ArrayList<>(photos.subList(0, 6))));
        assertEquals(6, collage.getAllImageROI().getCount());
    }

    @Test
    public void editsRefuseIndexesOutsideTheCollage() {
        // Three images make 0 to 2 the only valid indexes for swap, translate and resize.
        assertTrue(collage.create(new ArrayList<>(photos.subList(0, 3))));
        assertFalse(collage.swapROI(-1, 0));
        assertFalse(collage.swapROI(0, 3));
        assertTrue(collage.getLastError().startsWith("Invalid Indexes"));
        assertFalse(collage.translateROI(3, 5, 5));
        assertFalse(collage.resizeROI(-1, 1));
        // Zero moves and a resize by zero still succeed, so only the index is checked here.
        assertTrue(collage.translateROI(0, 0, 0));
        assertTrue(collage.resizeROI(0, 0));
        assertTrue(collage.swapROI(0, 2));
    }

    @Test
    public void aPointOnABorderBelongsToTheLowerImage() {
        assertTrue(collage.create(new ArrayList<>(photos.subList(0, 2))));
        ImageROIInfo roi = collage.getAllImageROI();
        // With two images side by side, image 0's right edge is the same x as image 1's left edge.
        int border = roi.getxROI(0) + roi.getWidth(0);
        assertEquals(border, roi.getxROI(1));
        // A point exactly on the border belongs to image 0; one pixel right of it belongs to image
        // 1.
        assertEquals(0, collage.getImageIndexForPoint(border, 50));
        assertEquals(1, collage.getImageIndexForPoint(border + 1, 50));
        // x = 250 lies outside the 200-pixel-wide collage, so the lookup returns -1 and sets the
        // range error.
        assertEquals(-1, collage.getImageIndexForPoint(250, 50));
        assertEquals("Specified X Y cordinates are out of range", collage.getLastError());
        assertEquals(roi.getImageFilePath(1), collage.getImagePathForPoint(border + 1, 50));
    }

    private static Collage newCollage() {
        Collage collage = new Collage(RuntimeEnvironment.getApplication());
        collage.setConfig(200, 100, Collage.PixelFormat.ARGB_8888);
        return collage;
    }

    /**
     * Runs call on a thread of its own, so that a call that never returns fails the test instead
     * of hanging it.
     */
    private static boolean answerOf(Supplier<Boolean> call) throws InterruptedException {
        // Stays null if the call has not returned after the join, or if it threw, so both cases
        // fail with "no answer".
        AtomicReference<Boolean> answer = new AtomicReference<>();
        Thread thread = new Thread(() -> answer.set(call.get()));
        // A daemon thread cannot keep the test JVM alive if the call never returns.
        thread.setDaemon(true);
        thread.start();
        thread.join(20000);
        assertNotNull("no answer", answer.get());
        return answer.get();
    }

    @Test(timeout = 60000)
    public void everyCreateFormTakesAllImages() {
        ArrayList<String> paths = new ArrayList<>(photos.subList(0, 3));
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (String path : paths) {
            bitmaps.add(BitmapFactory.decodeFile(path));
        }
        // Passing decoded bitmaps with their paths must still lay out all three images.
        assertTrue(collage.create(paths, bitmaps));
        assertEquals(3, collage.getAllImageROI().getCount());
        Collage withAngles = newCollage();
        // So must passing one rotation angle per path.
        assertTrue(withAngles.create(paths, new int[] {0, 0, 0}));
        assertEquals(3, withAngles.getAllImageROI().getCount());
    }

    @Test
    public void createWorksWithoutTheMediaStore() throws Exception {
        assertTrue(collage.create(new ArrayList<>(photos.subList(0, 2))));
        // Runs on its own thread because this call might not return.
        assertTrue(answerOf(() -> collage.m_AndroidApiCalls.initWithoutMediaDB()));
        Collage withoutMediaStore = newCollage();
        // With the media store turned off, create must still load and lay out all three images.
        withoutMediaStore.setMediaDBUsageEnabled(false);
        assertTrue(withoutMediaStore.create(new ArrayList<>(photos.subList(0, 3))));
        assertEquals(3, withoutMediaStore.getAllImageROI().getCount());
    }

    @Test
    public void decodingABigPhotoKeepsItsScaleToTheFile() throws Exception {
        String big = DeviceHost.insertPhoto("Pictures", "big.jpg", Color.BLUE, 1100, 1100);
        assertTrue(collage.create(new ArrayList<>(Arrays.asList(big, photos.get(0)))));
        // A 1100 by 1100 photo is decoded at half size, and its buffer must record a width scale
        // of 0.5.
        assertEquals(0.5f, collage.getBufferFromMemCache(0).bufscaleFactorW, 0.001f);
    }

    @Test
    public void deleteRemovesEveryChosenImage() {
        assertTrue(collage.create(new ArrayList<>(photos.subList(0, 4))));
        // Deleting indexes 1 and 3 of four images leaves photos 0 and 2, in that order.
        assertTrue(collage.deleteImage(new ArrayList<>(Arrays.asList(1, 3))));
        assertEquals(Arrays.asList(photos.get(0), photos.get(2)),
                Arrays.asList(collage.getAllImageROI().getAllImagePath()));
    }

    @Test
    public void replaceShowsTheNewPhotoAndRefusesOtherIndexes() {
        assertTrue(collage.create(new ArrayList<>(photos.subList(0, 3))));
        // Index 3 does not exist in a three-image collage, so the replace is refused.
        assertFalse(collage.replaceROI(photos.get(4), 3));
        assertTrue(collage.replaceROI(photos.get(4), 0));
        assertEquals(photos.get(4), collage.getAllImageROI().getImageFilePath(0));
        // Photo 4 has red 4 * 30 = 120, and pixel (5, 5) inside image 0 must show it, within 8 for
        // decoding error.
        assertEquals(120, Color.red(collage.getOutputBitmap().getPixel(5, 5)), 8);
    }

    @Test
    public void saveWritesPngAndRawPixels() throws Exception {
        assertTrue(collage.create(new ArrayList<>(photos.subList(0, 2))));
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "collage.png");
        assertTrue(collage.save(png.getPath(), Collage.FileFormat.PNG));
        Bitmap saved = BitmapFactory.decodeFile(png.getPath());
        assertNotNull(saved);
        assertEquals(200, saved.getWidth());
        File raw = new File(RuntimeEnvironment.getApplication().getCacheDir(), "collage.raw");
        assertTrue(collage.save(raw.getPath(), Collage.FileFormat.RAW));
        // Raw output holds at least 4 bytes per ARGB_8888 pixel: 200 * 100 * 4 = 80000 bytes.
        assertTrue(raw.length() >= 200 * 100 * 4);
        // A collage that was never created has nothing to save, so saveROI must return false.
        assertFalse(answerOf(() -> newCollage().saveROI(png.getPath(), Collage.FileFormat.PNG)));
    }
}
