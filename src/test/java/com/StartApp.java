/*
 * Runs the app end to end under Robolectric. Three photos go into the media store, and the
 * launcher activity is looked up through the package manager and started. The main looper then
 * runs until the collage work is idle, and the drawn window is written out as a PNG.
 */
package com;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a device would: a few photos of its own in the media store, then the launcher
 * activity; saves a picture of the screen under target/. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        DeviceHost.insertPhoto("DCIM/Camera", "beach.jpg", Color.rgb(30, 136, 229), 640, 480);
        DeviceHost.insertPhoto("DCIM/Camera", "forest.jpg", Color.rgb(67, 160, 71), 480, 640);
        DeviceHost.insertPhoto("Pictures/Family", "sunset.jpg", Color.rgb(251, 140, 0), 640, 480);

        // The launcher is resolved by intent rather than by a class name, so this run starts
        // whatever activity the manifest marks as launcher.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> launcherClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcherClass).setup().get();
        DeviceHost.waitFor(() -> MainActivity.collageIdle);
        // After collageIdle turns true, the pause gives other threads time to post their results,
        // and the next waitFor runs one more idle pass of the main looper to handle them.
        Thread.sleep(500);
        DeviceHost.waitFor(() -> true);

        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory; getAbsoluteFile makes the printed
        // location usable from anywhere.
        File file = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + launcherClass.getSimpleName() + " saved to " + file);
    }
}
