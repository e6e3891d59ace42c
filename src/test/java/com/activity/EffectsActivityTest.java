/*
 * Robolectric tests of the effects screen and of its static EffectsActivity.applyEffect. The first
 * test goes through the whole flow with Flows: it builds a portrait collage from two photos and
 * opens effects from the editor menu. It taps effects in the portrait list and checks that they
 * change the Collage singleton's output bitmap in place. It then saves that bitmap and reopens the
 * screen in landscape, where the effects are split over two grids. The other tests use picture to
 * make small synthetic bitmaps, pass them through applyEffect with pixels, and check colour,
 * neighbourhood and geometric effects by their pixel values.
 */
package com.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ImageView;

import com.DeviceHost;
import com.apptech.labs.picmixfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import siso.AutoCollage.Collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EffectsActivityTest {

    @Before
    public void setUp() throws Exception {
        DeviceHost.newProcess();
    }

    /** Taps effect number effect in the portrait list, as its row would be tapped. */
    private static void tapEffect(RecyclerView list, int effect) {
        // Creates a row with view type 0 and binds it to position effect, so clicking its itemView
        // runs whatever listener the adapter set while binding, without laying out the
        // RecyclerView.
        RecyclerView.ViewHolder row = list.getAdapter().onCreateViewHolder(list, 0);
        list.getAdapter().onBindViewHolder(row, effect);
        row.itemView.performClick();
    }

    private static int brightness(int c) {
        // Plain mean of the three channels, 0 to 255; for example, rgb(40, 40, 40) gives 40, the
        // threshold the dark checks below compare against.
        return (Color.red(c) + Color.green(c) + Color.blue(c)) / 3;
    }

    @Test
    public void appliesTheTappedEffectToTheCollageThatIsThenSaved() throws Exception {
        CollageEditorActivity editor = Flows.showCollage(Flows.editorIntent(2, 2, R.id.Portrait));
        Bitmap collage = Collage.getInstance().getOutputBitmap();
        Bitmap original = collage.copy(Bitmap.Config.ARGB_8888, false);
        shadowOf(editor).clickMenuItem(R.id.action_effects);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        // Portrait is sent as Orientation 0; the landscape run below reuses this intent with 1.
        assertEquals(0, intent.getIntExtra("Orientation", -1));
        EffectsActivity effects = Robolectric.buildActivity(EffectsActivity.class, intent).setup().get();
        ImageView shown = (ImageView) effects.findViewById(R.id.effectImage);
        assertEquals(collage, ((BitmapDrawable) shown.getDrawable()).getBitmap());
        RecyclerView list = (RecyclerView) effects.findViewById(R.id.effectList);
        // 32 effects, positions 0 to 31, the same indices that the applyEffect tests below pass.
        assertEquals(32, list.getAdapter().getItemCount());

        int x = 10, y = 10, before = original.getPixel(x, y);
        // Effect 1 turns each channel c into 255 - c; only red and blue are checked here.
        tapEffect(list, 1);
        int inverted = collage.getPixel(x, y);
        assertEquals(255 - Color.red(before), Color.red(inverted));
        assertEquals(255 - Color.blue(before), Color.blue(inverted));
        // The grey is compared with the luma of before, not of the inverted pixel, so a second tap
        // replaces the first effect instead of stacking on it.
        tapEffect(list, 7);
        int gray = collage.getPixel(x, y);
        assertEquals(Color.red(gray), Color.green(gray));
        assertEquals(Color.green(gray), Color.blue(gray));
        // Luma with 0.299, 0.587 and 0.114 weights; the delta of 2 allows for rounding in the
        // effect.
        double luma = 0.299 * Color.red(before) + 0.587 * Color.green(before) + 0.114 * Color.blue(before);
        assertEquals(luma, Color.red(gray), 2);

        effects.finish();
        shadowOf(editor).clickMenuItem(R.id.action_save);
        File saved = new File(Environment.getExternalStorageDirectory(), "MyCollage").listFiles()[0];
        int written = BitmapFactory.decodeFile(saved.getPath()).getPixel(x, y);
        // Red and blue of the saved pixel are within 10 of each other, which leaves room for JPEG
        // shifts. The next line shows the photo pixel's red and green differ by over 100, so the
        // file holds the grey effect rather than the raw photo colour.
        assertTrue(Math.abs(Color.red(written) - Color.blue(written)) < 10);
        assertTrue(Math.abs(Color.red(before) - Color.green(before)) > 100);

        // Taken before the landscape tap, which again changes collage in place, so the expected
        // value can be computed from the state before it.
        Bitmap withEffect = collage.copy(Bitmap.Config.ARGB_8888, false);
        intent.putExtra("Orientation", 1);
        EffectsActivity landscape = Robolectric.buildActivity(EffectsActivity.class, intent).setup().get();
        GridView first = (GridView) landscape.findViewById(R.id.effectGridFirst);
        GridView second = (GridView) landscape.findViewById(R.id.effectGridSecond);
        // The two grids of 16 make up the same 32 effects as the portrait list.
        assertEquals(16, first.getAdapter().getCount());
        assertEquals(16, second.getAdapter().getCount());
        // Position 0 of the second grid must run effect 16, as the next line checks against
        // applyEffect(16, ...) on the snapshot.
        second.performItemClick(second.getAdapter().getView(0, null, second), 0, 0);
        assertEquals(EffectsActivity.applyEffect(16, withEffect).getPixel(0, 0), collage.getPixel(0, 0));
    }

    private static Bitmap picture(int w, int h, int... colors) {
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            // With one colour per pixel, the colours are laid out row by row. Otherwise each row
            // is split into colors.length vertical bands by (x * n / w); for example, w = 8 with
            // two colours gives columns 0 to 3 the first colour and 4 to 7 the second.
            pixels[i] = colors[colors.length == pixels.length ? i : (i % w) * colors.length / w];
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void colourEffectsChangeEachPixelAsNamed() {
        // In a 3 by 1 picture these fall at x = 0, 1 and 2, so the returned array indices 0, 1 and
        // 2 name them.
        int orange = Color.rgb(200, 120, 40), dark = Color.rgb(40, 40, 40), light = Color.rgb(220, 220, 220);
        Bitmap source = picture(3, 1, orange, dark, light);
        int[] contrast = pixels(0, source), hue = pixels(3, source), gamma = pixels(4, source);
        assertTrue(brightness(contrast[1]) < 40 && brightness(contrast[2]) > 220);
        // Inversion worked through: 255 - 200 = 55, 255 - 120 = 135, 255 - 40 = 215.
        assertEquals(Color.rgb(55, 135, 215), pixels(1, source)[0]);
        assertTrue(Color.green(hue[0]) > Color.red(hue[0]) || Color.blue(hue[0]) > Color.red(hue[0]));
        // Effects 4 and 5 move the dark pixel in opposite directions: 4 keeps it below 40, and 5
        // lifts it above.
        assertTrue(brightness(gamma[1]) < 40 && brightness(pixels(5, source)[1]) > 40);
        int sepia = pixels(6, source)[2];
        assertTrue(Color.red(sepia) >= Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));
        int gray = pixels(7, source)[0];
        assertTrue(Color.red(gray) == Color.green(gray) && Color.green(gray) == Color.blue(gray));
        // Effect 10 may only give red channel values of 0, 85, 170 or 255.
        for (int c : pixels(10, source)) {
            assertEquals(0, Color.red(c) % 85);
        }
        int saturated = pixels(11, source)[0];
        // In the orange source, red minus blue is 200 - 40 = 160, so this requires effect 11 to
        // widen that gap.
        assertTrue(Color.red(saturated) - Color.blue(saturated) > 160);
        // Effect 12 lifts the dark pixel but must return the light one exactly unchanged.
        assertTrue(brightness(pixels(12, source)[1]) > 40 && pixels(12, source)[2] == light);
        int mono = pixels(13, source)[2];
        assertTrue(Color.red(mono) > Color.green(mono) && Color.green(mono) > Color.blue(mono));
        for (int effect : new int[] { 14, 15, 18, 30 }) {
            int warm = pixels(effect, source)[1];
            assertTrue("effect " + effect, Color.red(warm) > Color.blue(warm));
        }
        assertTrue(brightness(pixels(17, source)[1]) < 40 && brightness(pixels(17, source)[2]) > 220);
        assertTrue(brightness(pixels(27, source)[1]) > 40 && brightness(pixels(31, source)[1]) > 40);
        int[] falseColor = pixels(29, source);
        assertTrue(Color.blue(falseColor[1]) > Color.red(falseColor[1]) && Color.red(falseColor[2]) > Color.blue(falseColor[2]));
    }

    @Test
    public void neighbourhoodEffectsWorkAcrossAnEdge() {
        int dark = Color.rgb(64, 64, 64), light = Color.rgb(192, 192, 192);
        // An 8 by 4 picture with columns 0 to 3 dark and 4 to 7 light, so in row 0, indices 3 and
        // 4 sit on either side of the 128-step edge.
        Bitmap edge = picture(8, 4, dark, light);
        for (int effect : new int[] { 19, 20 }) {
            int[] blurred = pixels(effect, edge);
            // Blurring must narrow the 128 step across the edge, while index 0, three columns
            // away, must come out exactly dark.
            assertTrue(brightness(blurred[4]) - brightness(blurred[3]) < 128);
            assertEquals(dark, blurred[0]);
        }
        int[] sharp = pixels(8, edge);
        // Sharpening must overshoot on both sides: below 64 on the dark side and above 192 on the
        // light side.
        assertTrue(brightness(sharp[3]) < 64 && brightness(sharp[4]) > 192 && sharp[0] == dark);
        int[] emboss = pixels(9, edge);
        assertTrue(emboss[3] != emboss[0] && emboss[0] == dark);
        // Effects 21 and 22 must carry the light colour one column across the edge into column 3.
        assertEquals(light, pixels(21, edge)[3]);
        assertEquals(light, pixels(22, edge)[3]);
        int[] sketch = pixels(23, edge);
        assertTrue(sketch[0] == Color.WHITE && brightness(sketch[3]) < 128);
        for (int effect : new int[] { 24, 25 }) {
            int[] toon = pixels(effect, edge);
            // Effects 24 and 25 must draw the edge column black and leave the flat area at index 0
            // in another colour.
            assertTrue(toon[3] == Color.BLACK && toon[0] != Color.BLACK);
        }
        int[] gradient = new int[256];
        for (int i = 0; i < gradient.length; i++) {
            // The 256 colours differ pixel by pixel, because red equals the index i, so any equal
            // pair in the result comes from the effect.
            gradient[i] = Color.rgb(i, 255 - i, i / 2);
        }
        int[] blocks = pixels(2, picture(16, 16, gradient));
        // Effect 2 must give (0, 0) and (7, 7) the same colour but columns 7 and 8 different ones,
        // which fits 8-pixel blocks starting at 0.
        assertTrue(blocks[0] == blocks[7 * 16 + 7] && blocks[7] != blocks[8]);
    }

    @Test
    public void geometricEffectsMovePixelsAroundTheCentre() {
        int[] dot = new int[21 * 21];
        for (int i = 0; i < dot.length; i++) {
            int x = i % 21, y = i / 21;
            // A 5 by 5 red square spanning 8 to 12 on both axes, centred in a blue 21 by 21 field.
            dot[i] = Math.abs(x - 10) <= 2 && Math.abs(y - 10) <= 2 ? Color.RED : Color.BLUE;
        }
        Bitmap source = picture(21, 21, dot);
        int[] bulge = pixels(26, source);
        // (13, 10) lies 3 from the centre, just outside the red square, so it turns red only if
        // effect 26 enlarges the middle.
        assertEquals(Color.RED, bulge[10 * 21 + 13]);
        assertEquals(Color.BLUE, bulge[0]);
        int[] stripes = new int[20 * 20];
        for (int i = 0; i < stripes.length; i++) {
            // Columns 0 to 9 are black and 10 to 19 white.
            stripes[i] = i % 20 < 10 ? Color.BLACK : Color.WHITE;
        }
        int[] swirl = pixels(28, picture(20, 20, stripes));
        // (8, 5) starts black, so reading white there means effect 28 has rotated the pixels,
        // while the corner keeps its colour.
        assertEquals(Color.WHITE, swirl[5 * 20 + 8]);
        assertEquals(Color.BLACK, swirl[0]);
        int[] vignette = pixels(16, picture(21, 21, Color.WHITE));
        // On an all-white source, effect 16 must darken the corner below 200 and leave the centre
        // (10, 10) pure white.
        assertTrue(brightness(vignette[0]) < 200 && vignette[10 * 21 + 10] == Color.WHITE);
    }

    private static int[] pixels(int effect, Bitmap source) {
        Bitmap result = EffectsActivity.applyEffect(effect, source);
        int[] pixels = new int[result.getWidth() * result.getHeight()];
        // Row-major order, so (x, y) is at index y * width + x, the form the tests above use for
        // their indices.
        result.getPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
        return pixels;
    }
}
