package com;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Looper;
import android.provider.MediaStore;

import android.support.v4.content.LocalBroadcastManager;

import com.activity.BrowseImagesActivity;
import com.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in tests and the start example: photos on the device and time passing.
 */
public final class DeviceHost {

    private DeviceHost() {
    }

    /**
     * What a new process starts with: Robolectric keeps static fields from one test to the next.
     */
    public static void newProcess() throws Exception {
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        MainActivity.collageIdle = true;
        BrowseImagesActivity.selectedPaths.clear();
        BrowseImagesActivity.selectedImageIds.clear();
    }

    /**
     * Draws a w x h photo of one colour with a white square in its centre, saves it as a JPEG in
     * the device's media store under folder and returns its path.
     */
    public static String insertPhoto(String folder, String name, int color, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(w * 0.4f, h * 0.4f, w * 0.6f, h * 0.6f, paint);
        // Robolectric's native graphics set up their NIO buffer support on first use; done first on
        // a worker thread (the app decodes there) that set-up sometimes aborts the JVM.
        bitmap.copyPixelsToBuffer(ByteBuffer.allocate(bitmap.getByteCount()));
        return insertFile(folder, name, out -> bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out));
    }

    public interface Writer {
        void write(OutputStream out) throws Exception;
    }

    /**
     * Inserts an image entry under folder, writes its bytes through the media store and returns
     * its path.
     */
    public static String insertFile(String folder, String name, Writer writer) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, folder + "/");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            writer.write(out);
        }
        try (Cursor cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    public static void waitForIdle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The intent as another activity receives it: on a device its extras are copies, not the
     * sender's own objects.
     */
    public static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /**
     * Runs the main looper until condition holds, failing after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
