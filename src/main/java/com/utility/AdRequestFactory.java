package com.utility;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;

/**
 * Helpers shared by the screens: ad requests, thumbnails and ids from the media store, screen and
 * collage sizes, wallpaper and sharing.
 */
public final class AdRequestFactory {
	private static final int MAX_DECODE_SIZE = 512;
	private static final Random RANDOM = new Random();

	private AdRequestFactory() {
	}

	public static AdRequest buildAdRequest() {
		return new AdRequest.Builder().build();
	}

	/**
	 * A media store thumbnail of the given kind, or null when the image has none.
	 */
	public static Bitmap loadThumbnail(ContentResolver resolver, int imageId, int kind) {
		return thumbnail(resolver, imageId, kind, null);
	}

	/**
	 * The MINI_KIND thumbnail decoded at 1 / sampleSize of its size.
	 */
	public static Bitmap decodeThumbnail(ContentResolver resolver, int imageId, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return thumbnail(resolver, imageId, MediaStore.Images.Thumbnails.MINI_KIND, options);
	}

	private static Bitmap thumbnail(ContentResolver resolver, int imageId, int kind,
			BitmapFactory.Options options) {
		try {
			return MediaStore.Images.Thumbnails.getThumbnail(resolver, imageId, kind, options);
		} catch (Exception e) {
			ExceptionLogger.log(e);
			return null;
		}
	}

	public static <T> int indexOf(List<T> list, T value) {
		return list.indexOf(value);
	}

	/**
	 * Stores the screen size, and the collage size for the chosen orientation below the toolbar.
	 */
	public static void computeScreenSize(Activity activity, int toolbarHeight) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		CollageConfig.screenWidth = metrics.widthPixels;
		CollageConfig.screenHeight = metrics.heightPixels;
		int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
		int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
		if (ModePrefs.getMode(activity) == 1) {
			CollageConfig.width = longSide;
			CollageConfig.height = shortSide - toolbarHeight;
		} else {
			CollageConfig.width = shortSide;
			CollageConfig.height = longSide - toolbarHeight;
		}
	}

	/**
	 * A random index from -1 to lastIndex - 1: the first of two neighbours to swap, -1 for none.
	 */
	public static int pickIndex(int lastIndex) {
		return lastIndex > 0 ? RANDOM.nextInt(lastIndex + 1) - 1 : -1;
	}

	/**
	 * Adds each file and its media id (0 when the media store has none) to paths and ids.
	 */
	public static void collectImageInfo(String[] files, Context context, List<String> paths,
			List<Integer> ids) {
		for (String file : files) {
			int id = 0;
			Cursor cursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID },
					MediaStore.Images.Media.DATA + "=?", new String[] { file }, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					id = cursor.getInt(0);
				}
				cursor.close();
			}
			paths.add(file);
			ids.add(id);
		}
	}

	/**
	 * True when the app may set the wallpaper; otherwise asks for it with request code 1002.
	 */
	public static boolean hasWallpaperPermission(Activity activity) {
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.SET_WALLPAPER)
				== PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		ActivityCompat.requestPermissions(activity,
				new String[] { Manifest.permission.SET_WALLPAPER }, 1002);
		return false;
	}

	public static boolean setWallpaper(Bitmap bitmap, Context context) {
		if (bitmap == null) {
			return false;
		}
		try {
			WallpaperManager.getInstance(context).setBitmap(bitmap);
			return true;
		} catch (Exception e) {
			ExceptionLogger.log(e);
			return false;
		}
	}

	/**
	 * Writes the bitmap as a JPEG to path and offers it to other apps through a chooser.
	 */
	public static void shareImage(String path, Bitmap bitmap, Activity activity) {
		File file = new File(path);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			ExceptionLogger.log(e);
			return;
		}
		Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(Intent.createChooser(intent, "Share collage"));
	}

	public static float dpToPx(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * The largest power of two that keeps both sides of the image at least 512 pixels.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options) {
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= MAX_DECODE_SIZE
				&& options.outHeight / (sampleSize * 2) >= MAX_DECODE_SIZE) {
			sampleSize *= 2;
		}
		return sampleSize;
	}
}
