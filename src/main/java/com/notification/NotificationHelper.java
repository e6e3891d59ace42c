/*
 * Builds and posts the big-text notification for a message, and offers static helpers that the
 * messaging service and DeepLinkActivity call: two image downloads, the current time, and two ways
 * to open a link. The instance holds only the context, which the service also reads directly to
 * post its big-picture notification.
 */
package com.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.apptech.labs.picmixfree.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class NotificationHelper {
    /**
     * Package-private so FireBaseMessagingService can post through the same context.
     */
    Context context;
    private static String TAG = "d";

    /**
     * Constructor to initialize the global variable.
     *
     * @param context the context used to build and post notifications
     */
    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Uses the payload's title for ticker and title and its description for the expanded and
     * collapsed text, and posts under id 100, so each call replaces the previous text
     * notification.
     */
    final void showNotification(NotificationCompat.Builder builder, NotificationPayload payload, PendingIntent resultPendingIntent, Uri notificationSound) {
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(payload.description);
        // setWhen(0L) here is replaced by the current time set in the next builder chain.
        NotificationCompat.Builder titledBuilder = builder.setSmallIcon(R.drawable.ic_logo)
                .setTicker(payload.title)
                .setWhen(0L)
                .setAutoCancel(true)
                .setContentTitle(payload.title);
        titledBuilder.setContentIntent(resultPendingIntent);
        NotificationCompat.Builder styledBuilder = titledBuilder.setSound(notificationSound)
                .setStyle(bigTextStyle)
                .setWhen(currentTimeMillis())
                .setSmallIcon(R.drawable.ic_logo);
        // The large icon is the app logo decoded from resources, with no network access.
        styledBuilder.setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_logo));
        Notification notification = styledBuilder.setContentText(payload.description).build();
        // No DEFAULT_SOUND: it would play the default sound in place of notificationSound.
        notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;

        NotificationManager notificationManager =
                (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(100, notification);
    }


    /**
     * Returns null on any IOException, including a malformed URL, and also when decodeStream
     * cannot decode the data; other exceptions reach the caller.
     */
    public static Bitmap downloadBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url)
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same value as System.currentTimeMillis, in milliseconds since the epoch.
     */
    public static long currentTimeMillis() {
        Date date = new Date();
        return date.getTime();
    }

    /**
     * Unlike downloadBitmap, catches every Exception, logs it and returns null.
     */
    static Bitmap fetchBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url)
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            connection.disconnect();
            return myBitmap;
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return null;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity; an
     * ActivityNotFoundException is not caught here.
     */
    public static void openUrl(String deeplinkUrl, Context context) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(deeplinkUrl));
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(browserIntent);
    }

    /**
     * With no app for the URI, a short toast is shown in place of the launch.
     */
    public static void openPlayStore(String storeUrl, Context context) {
        Uri uri = Uri.parse(storeUrl);
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context,
                    "Couldn't find PlayStore on this device", Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
