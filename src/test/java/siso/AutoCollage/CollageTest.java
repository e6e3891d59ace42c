package siso.AutoCollage;

import android.graphics.Color;

import com.DeviceHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CollageTest {
    private final ArrayList<String> photos = new ArrayList<>();
    private Collage collage;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < 7; i++) {
            photos.add(DeviceHost.insertPhoto("Pictures", "p" + i + ".jpg", Color.rgb(30 * i, 0, 0), 80, 60));
        }
        collage = new Collage(RuntimeEnvironment.getApplication());
        collage.setConfig(200, 100, Collage.PixelFormat.ARGB_8888);
    }

    @Test
    public void createTakesTwoToSixImages() {
        assertFalse(collage.create(new ArrayList<>(photos.subList(0, 1))));
        assertFalse(collage.create(new ArrayList<>(photos)));
        assertTrue(collage.getLastError().startsWith("Number of Input Images"));
        assertTrue(collage.getOutputBitmap() == null);
        assertTrue(collage.create(new ArrayList<>(photos.subList(0, 6))));
        assertEquals(6, collage.getAllImageROI().getCount());
    }

    @Test
    public void editsRefuseIndexesOutsideTheCollage() {
        assertTrue(collage.create(new ArrayList<>(photos.subList(0, 3))));
        assertFalse(collage.swapROI(-1, 0));
        assertFalse(collage.swapROI(0, 3));
        assertTrue(collage.getLastError().startsWith("Invalid Indexes"));
        assertFalse(collage.translateROI(3, 5, 5));
        assertFalse(collage.resizeROI(-1, 1));
        assertTrue(collage.translateROI(0, 0, 0));
        assertTrue(collage.resizeROI(0, 0));
        assertTrue(collage.swapROI(0, 2));
    }

    @Test
    public void aPointOnABorderBelongsToTheLowerImage() {
        assertTrue(collage.create(new ArrayList<>(photos.subList(0, 2))));
        ImageROIInfo roi = collage.getAllImageROI();
        int border = roi.getxROI(0) + roi.getWidth(0);
        assertEquals(border, roi.getxROI(1));
        assertEquals(0, collage.getImageIndexForPoint(border, 50));
        assertEquals(1, collage.getImageIndexForPoint(border + 1, 50));
        assertEquals(-1, collage.getImageIndexForPoint(250, 50));
        assertEquals("Specified X Y cordinates are out of range", collage.getLastError());
        assertEquals(roi.getImageFilePath(1), collage.getImagePathForPoint(border + 1, 50));
    }
}
