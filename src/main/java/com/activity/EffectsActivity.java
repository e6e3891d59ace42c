/*
 * Applies one of a numbered set of pixel effects to the collage's output picture. onCreate builds
 * the effect chooser for the orientation passed in the intent and keeps a private copy of the
 * collage's output bitmap. Each tap runs applyEffect on that copy and writes the result back into
 * the collage's own bitmap in place. applyEffect reads the pixels into a row-major int array and
 * hands it to one of the static filters, each returning an array of the same length with channels
 * clamped to 0..255.
 */
package com.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.apptech.labs.picmixfree.R;
import com.meldeto.EffectAdapter;
import com.meldeto.TextAdapter;

import java.nio.ByteBuffer;

import siso.AutoCollage.Collage;

/**
 * Shows the collage with the names of the effects; a tapped effect is applied to the collage as it
 * was when the screen opened, and the result becomes the collage's picture.
 */
public class EffectsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Binomial 3x3 blur weights in the row-major order convolve walks. They add up to 16, the
	 * divisor passed with them, so flat areas keep their colour.
	 */
	private static final int[] GAUSSIAN = { 1, 2, 1, 2, 4, 2, 1, 2, 1 };
	private ImageView effectView;
	/**
	 * Copy of the collage's picture taken once in onCreate. Every effect starts from it, so
	 * effects replace each other instead of stacking. It is non-null once onCreate returns
	 * normally.
	 */
	private Bitmap original;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ROTATION_90 in the Orientation extra picks the landscape layout with the effects split
		// over two grids. Any other value, or a missing extra, gives portrait with one horizontal
		// strip.
		if (getIntent().getIntExtra("Orientation", Surface.ROTATION_0) == Surface.ROTATION_90) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setContentView(R.layout.effects_landscape);
			GridView firstPage = (GridView) findViewById(R.id.effectGridFirst);
			firstPage.setAdapter(new EffectAdapter(this, true));
			firstPage.setOnItemClickListener(this);
			GridView secondPage = (GridView) findViewById(R.id.effectGridSecond);
			secondPage.setAdapter(new EffectAdapter(this, false));
			secondPage.setOnItemClickListener(this);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.effects_portrait);
			RecyclerView effectList = (RecyclerView) findViewById(R.id.effectList);
			effectList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
			effectList.setAdapter(new TextAdapter(this));
		}
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		effectView = (ImageView) findViewById(R.id.effectImage);
		Collage collage = Collage.getInstance();
		// Without a collage picture there is nothing to edit, so the screen closes before original
		// is set; onItemClick relies on it being set.
		if (collage == null || collage.getOutputBitmap() == null) {
			finish();
			return;
		}
		// ARGB_8888 matches what applyEffect returns, so both bitmaps have the same byte count for
		// the in-place copy in onItemClick.
		original = collage.getOutputBitmap().copy(Bitmap.Config.ARGB_8888, false);
		effectView.setImageBitmap(collage.getOutputBitmap());
	}

	/**
	 * Both effect adapters give the effect's index as the view id.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The result is copied into the collage's existing bitmap rather than replacing it, so
		// every holder of that bitmap sees the new picture. This needs output to be mutable and to
		// have the same size and bytes per pixel as result, or copyPixelsFromBuffer throws.
		Bitmap output = Collage.getInstance().getOutputBitmap();
		Bitmap result = applyEffect(view.getId(), original);
		ByteBuffer buffer = ByteBuffer.allocate(result.getByteCount());
		result.copyPixelsToBuffer(buffer);
		// copyPixelsToBuffer leaves the position at the end; without rewinding,
		// copyPixelsFromBuffer would find no bytes left to read.
		buffer.rewind();
		output.copyPixelsFromBuffer(buffer);
		// The pixels changed inside a bitmap the view may already show, so a redraw is requested.
		effectView.setImageBitmap(output);
		effectView.invalidate();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow closes the screen; the collage keeps whatever effect was last
		// applied.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A new ARGB_8888 bitmap: source with effect number effect (EffectAdapter's order) applied.
	 */
	static Bitmap applyEffect(int effect, Bitmap source) {
		int w = source.getWidth(), h = source.getHeight();
		int[] px = new int[w * h];
		// Offset 0 and stride w give a row-major array: pixel (x, y) sits at y * w + x, the index
		// every filter below uses.
		source.getPixels(px, 0, w, 0, 0, w, h);
		int[] out;
		// Per-value tone changes go through curve or channels and colour mixes through matrix. The
		// rest look at the whole pixel, its neighbours or its position.
		switch (effect) {
		// Stretches values away from 128: 200 becomes 236, and 20 gives -34, clamped to 0.
		case 0: out = curve(px, v -> (v - 128) * 1.5 + 128); break; // Contrast
		case 1: out = curve(px, v -> 255 - v); break; // Invert
		case 2: out = pixelate(px, w, h, 8); break; // Pixelation
		case 3: out = hue(px, Math.PI / 2); break; // Hue
		// Squaring darkens mid tones: 128 gives about 64, while 0 and 255 stay put.
		case 4: out = curve(px, v -> 255 * Math.pow(v / 255.0, 2.0)); break; // Gamma
		case 5: out = curve(px, v -> v + 60); break; // Brightness
		case 6: out = matrix(px, new double[] { .393, .769, .189, .349, .686, .168, .272, .534, .131 }); break; // Sepia
		case 7: out = matrix(px, new double[] { .299, .587, .114, .299, .587, .114, .299, .587, .114 }); break; // Grayscale
		case 8: out = convolve(px, w, h, new int[] { 0, -1, 0, -1, 5, -1, 0, -1, 0 }, 1); break; // Sharpness
		case 9: out = convolve(px, w, h, new int[] { -2, -1, 0, -1, 1, 1, 0, 1, 2 }, 1); break; // Emboss
		// Four levels: 0..63 gives 0, 64..127 gives 85, 128..191 gives 170 and 192..255 gives 255.
		case 10: out = curve(px, v -> Math.floor(v / 64) * 85); break; // Posterize
		case 11: out = saturate(px, 2.0); break; // Saturation
		// Only values below 128 are lifted, halfway toward 128: 40 becomes 84.
		case 12: out = curve(px, v -> v < 128 ? v + (128 - v) / 2 : v); break; // Highlight Shadow
		case 13: out = matrix(px, new double[] { .299, .587, .114, .224, .44, .086, .15, .294, .057 }); break; // Monochrome
		case 14: out = channels(px, v -> v * 1.3, v -> v, v -> v * 0.7); break; // RGB
		case 15: out = channels(px, v -> v + 25, v -> v, v -> v - 25); break; // White Balance
		case 16: out = vignette(px, w, h); break; // Vignette
		// 64 maps to 0.25 * 255 through smooth, giving about 40, so shadows deepen and highlights
		// rise.
		case 17: out = curve(px, v -> 255 * smooth(v / 255.0)); break; // ToneCurve
		case 18: out = channels(px, v -> v * 1.1 + 10, v -> v * 1.05, v -> v * 0.85); break; // Lookup (Amatorka)
		case 19: out = convolve(px, w, h, GAUSSIAN, 16); break; // Gaussian Blur
		case 20: out = convolve(px, w, h, new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1 }, 9); break; // Box Blur
		case 21: out = dilate(px, w, h, false); break; // Dilation
		case 22: out = dilate(px, w, h, true); break; // RGB Dilation
		case 23: out = sketch(px, w, h); break; // Sketch
		case 24: out = toon(px, w, h); break; // Toon
		// Blurring first makes both the edge map and the flat levels come from the softened
		// picture, so small noise yields fewer black lines.
		case 25: out = toon(convolve(px, w, h, GAUSSIAN, 16), w, h); break; // Smooth Toon
		case 26: out = bulge(px, w, h); break; // Bulge Distortion
		// Blends 30 % toward white: 0 becomes 77 (76.5 rounded) and 255 stays 255.
		case 27: out = curve(px, v -> v * 0.7 + 255 * 0.3); break; // Haze
		case 28: out = swirl(px, w, h); break; // Swirl
		case 29: out = falseColor(px); break; // False Color
		// Shifts red up and blue down most at mid grey: 128 gives red 148 and blue 108, while 0
		// and 255 are untouched.
		case 30: out = channels(px, v -> v + 20 * mid(v), v -> v, v -> v - 20 * mid(v)); break; // Color Balance
		case 31: out = curve(px, v -> 255 * Math.pow(v / 255.0, 1 / 1.5)); break; // Levels Min (Mid Adjust)
		// An unknown number leaves the picture unchanged.
		default: out = px;
		}
		return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Maps one channel value, 0 to 255, to a new value. The result may leave that range, because
	 * channels clamps it.
	 */
	interface Channel {
		double map(double value);
	}

	/**
	 * Rounds to the nearest whole value and pins it to 0..255, e.g. 255.6 gives 255 and -3.2 gives
	 * 0.
	 */
	private static int clamp(double v) {
		return v < 0 ? 0 : v > 255 ? 255 : (int) Math.round(v);
	}

	/**
	 * The weights add to 1, so white gives 255 and any grey keeps its own value.
	 */
	private static int luma(int c) {
		return clamp(0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c));
	}

	/**
	 * S-shaped curve on 0..1 that fixes 0, 0.5 and 1. Values below the middle fall and values
	 * above it rise, e.g. 0.25 gives 0.15625.
	 */
	private static double smooth(double x) {
		return x * x * (3 - 2 * x);
	}

	/** 1 for middle grey, falling to 0 at black and white. */
	private static double mid(double v) {
		// 64 and 192 both give 0.5.
		return 1 - Math.abs(v - 128) / 128;
	}

	private static int[] curve(int[] px, Channel f) {
		return channels(px, f, f, f);
	}

	/** A table per channel, worked out once for the 256 values. */
	private static int[] channels(int[] px, Channel r, Channel g, Channel b) {
		// Each Channel depends only on the value, so the three are evaluated 256 times each
		// instead of once per pixel. The pixel loop is then three table lookups.
		int[] tr = new int[256], tg = new int[256], tb = new int[256];
		for (int v = 0; v < 256; v++) {
			tr[v] = clamp(r.map(v));
			tg[v] = clamp(g.map(v));
			tb[v] = clamp(b.map(v));
		}
		int[] out = new int[px.length];
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			// Alpha passes through unchanged.
			out[i] = Color.argb(Color.alpha(c), tr[Color.red(c)], tg[Color.green(c)], tb[Color.blue(c)]);
		}
		return out;
	}

	/** Each channel a weighted sum of r, g and b (a 3x3 colour matrix, row by row). */
	private static int[] matrix(int[] px, double[] m) {
		int[] out = new int[px.length];
		for (int i = 0; i < px.length; i++) {
			int c = px[i], r = Color.red(c), g = Color.green(c), b = Color.blue(c);
			// Row by row, the first three weights make red, the next green and the last blue. For
			// sepia, white gives red 344 and green 307, both clamped to 255, and blue 239.
			out[i] = Color.argb(Color.alpha(c), clamp(m[0] * r + m[1] * g + m[2] * b),
					clamp(m[3] * r + m[4] * g + m[5] * b), clamp(m[6] * r + m[7] * g + m[8] * b));
		}
		return out;
	}

	/** Rotates the colour about the grey axis by angle. */
	private static int[] hue(int[] px, double angle) {
		// Each row sums to cos + 3k = 1, so greys stay grey. At π/2, pure red (255, 0, 0) becomes
		// (85, 232, 0), because the negative blue weight clamps to 0.
		double cos = Math.cos(angle), sin = Math.sin(angle), k = (1 - cos) / 3, s = Math.sqrt(1 / 3.0) * sin;
		return matrix(px, new double[] { cos + k, k - s, k + s, k + s, cos + k, k - s, k - s, k + s, cos + k });
	}

	private static int[] saturate(int[] px, double amount) {
		int[] out = new int[px.length];
		for (int i = 0; i < px.length; i++) {
			// Pushes each channel away from the pixel's brightness by the amount. With 2, (200,
			// 100, 100) has luma 130 and becomes (255, 70, 70).
			int c = px[i], l = luma(c);
			out[i] = Color.argb(Color.alpha(c), clamp(l + (Color.red(c) - l) * amount),
					clamp(l + (Color.green(c) - l) * amount), clamp(l + (Color.blue(c) - l) * amount));
		}
		return out;
	}

	/** A 3x3 convolution, edges repeated. */
	private static int[] convolve(int[] px, int w, int h, int[] k, int divisor) {
		int[] out = new int[px.length];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				double r = 0, g = 0, b = 0;
				// j runs over the 3x3 block row by row: j % 3 - 1 is the x offset and j / 3 - 1
				// the y offset, so j = 4 is the pixel itself.
				for (int j = 0; j < 9; j++) {
					int c = px[at(x + j % 3 - 1, y + j / 3 - 1, w, h)];
					r += k[j] * Color.red(c);
					g += k[j] * Color.green(c);
					b += k[j] * Color.blue(c);
				}
				// Alpha comes from the centre pixel. The divisor brings the weighted sum back to
				// the 0..255 scale before clamping.
				out[y * w + x] = Color.argb(Color.alpha(px[y * w + x]), clamp(r / divisor),
						clamp(g / divisor), clamp(b / divisor));
			}
		}
		return out;
	}

	private static int at(int x, int y, int w, int h) {
		// Clamps each coordinate into the picture, so (-1, 5) on a 10 x 10 picture reads (0, 5); w
		// and h must be at least 1.
		return Math.max(0, Math.min(h - 1, y)) * w + Math.max(0, Math.min(w - 1, x));
	}

	private static int[] pixelate(int[] px, int w, int h, int size) {
		int[] out = new int[px.length];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Integer division snaps to the block's top-left pixel: with size 8, pixel (13, 5)
				// takes the colour of (8, 0). Partial blocks at the right and bottom edges still
				// start inside the picture.
				out[y * w + x] = px[(y / size * size) * w + x / size * size];
			}
		}
		return out;
	}

	/** The brightest neighbour, or each channel's largest neighbour. */
	private static int[] dilate(int[] px, int w, int h, boolean perChannel) {
		int[] out = new int[px.length];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Starting from the centre pixel, a neighbour replaces it only when strictly
				// brighter, so ties keep the centre. The per-channel maxima start at 0 and include
				// the centre too.
				int best = px[y * w + x], bestLuma = luma(best), r = 0, g = 0, b = 0;
				for (int j = 0; j < 9; j++) {
					int c = px[at(x + j % 3 - 1, y + j / 3 - 1, w, h)];
					r = Math.max(r, Color.red(c));
					g = Math.max(g, Color.green(c));
					b = Math.max(b, Color.blue(c));
					if (luma(c) > bestLuma) {
						best = c;
						bestLuma = luma(c);
					}
				}
				// In per-channel mode the colour can mix maxima from different neighbours and
				// takes the alpha of the brightest one.
				out[y * w + x] = perChannel ? Color.argb(Color.alpha(best), r, g, b) : best;
			}
		}
		return out;
	}

	/** Sobel edge strength of the brightness. */
	private static int[] edges(int[] px, int w, int h) {
		int[] out = new int[px.length];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int[] l = new int[9];
				for (int j = 0; j < 9; j++) {
					l[j] = luma(px[at(x + j % 3 - 1, y + j / 3 - 1, w, h)]);
				}
				// l holds the block row by row, so gx is the right column minus the left and gy
				// the bottom row minus the top, with the middle line weighted 2. A sharp
				// black-to-white vertical step gives gx = 1020, which clamps to 255.
				int gx = l[2] + 2 * l[5] + l[8] - l[0] - 2 * l[3] - l[6];
				int gy = l[6] + 2 * l[7] + l[8] - l[0] - 2 * l[1] - l[2];
				out[y * w + x] = clamp(Math.sqrt(gx * gx + gy * gy));
			}
		}
		return out;
	}

	private static int[] sketch(int[] px, int w, int h) {
		int[] e = edges(px, w, h), out = new int[px.length];
		for (int i = 0; i < px.length; i++) {
			// Inverting makes flat areas (edge 0) white and strong edges dark, in grey only.
			out[i] = Color.argb(Color.alpha(px[i]), 255 - e[i], 255 - e[i], 255 - e[i]);
		}
		return out;
	}

	/** Strong edges black, the rest in a few flat levels. */
	private static int[] toon(int[] px, int w, int h) {
		// Each channel is snapped to the centre of its 32-wide band, e.g. 100 gives 112 and 255
		// gives 240.
		int[] e = edges(px, w, h), out = curve(px, v -> Math.floor(v / 32) * 32 + 16);
		for (int i = 0; i < px.length; i++) {
			// Only edge strength above 100 of 255 turns black.
			if (e[i] > 100) {
				out[i] = Color.argb(Color.alpha(px[i]), 0, 0, 0);
			}
		}
		return out;
	}

	private static int[] vignette(int[] px, int w, int h) {
		int[] out = new int[px.length];
		// max is half the diagonal, so d runs from about 0 at the centre to close to 1 in the
		// corners.
		double cx = w / 2.0, cy = h / 2.0, max = Math.sqrt(cx * cx + cy * cy);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				double d = Math.hypot(x + 0.5 - cx, y + 0.5 - cy) / max;
				// Full brightness inside half that distance, then a linear fall to 0.2 at the
				// corner; d = 0.75 gives 0.6.
				double f = d < 0.5 ? 1 : 1 - (d - 0.5) * 1.6;
				int c = px[y * w + x];
				out[y * w + x] = Color.argb(Color.alpha(c), clamp(Color.red(c) * f), clamp(Color.green(c) * f),
						clamp(Color.blue(c) * f));
			}
		}
		return out;
	}

	private static int[] falseColor(int[] px) {
		int[] out = new int[px.length];
		for (int i = 0; i < px.length; i++) {
			double l = luma(px[i]) / 255.0;
			// Black becomes dark blue (0, 0, 128) and white becomes pure red. Green is always 0.
			out[i] = Color.argb(Color.alpha(px[i]), clamp(255 * l), 0, clamp(128 * (1 - l)));
		}
		return out;
	}

	/** Inside a circle round the centre each pixel is taken from nearer the centre. */
	private static int[] bulge(int[] px, int w, int h) {
		int[] out = new int[px.length];
		double cx = w / 2.0, cy = h / 2.0, radius = Math.min(w, h) / 2.0;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				double dx = x + 0.5 - cx, dy = y + 0.5 - cy, d = Math.hypot(dx, dy), f = 1;
				if (d < radius) {
					// f rises from 0.25 at the centre to 1 at the rim. The centre is drawn from a
					// quarter of its offset, enlarged about four times, and the circle's edge
					// meets the untouched outside without a jump.
					f = 1 - (radius - d) / radius * 0.5;
					f *= f;
				}
				// The cast truncates toward zero, and at keeps the source inside the picture.
				out[y * w + x] = px[at((int) (cx + dx * f), (int) (cy + dy * f), w, h)];
			}
		}
		return out;
	}

	/** Inside a circle round the centre each pixel is turned about it, most at the centre. */
	private static int[] swirl(int[] px, int w, int h) {
		int[] out = new int[px.length];
		double cx = w / 2.0, cy = h / 2.0, radius = Math.min(w, h) / 2.0;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				double dx = x + 0.5 - cx, dy = y + 0.5 - cy, d = Math.hypot(dx, dy), a = 0;
				if (d < radius) {
					a = (radius - d) / radius;
					// The turn falls from 2 radians at the centre to 0 at the rim; halfway out it
					// is 0.5.
					a = a * a * 2;
				}
				// Rotates the offset by a. Outside the circle a is 0, and cx + dx truncates back
				// to x, so those pixels map to themselves.
				double sx = dx * Math.cos(a) - dy * Math.sin(a), sy = dx * Math.sin(a) + dy * Math.cos(a);
				out[y * w + x] = px[at((int) (cx + sx), (int) (cy + sy), w, h)];
			}
		}
		return out;
	}
}
