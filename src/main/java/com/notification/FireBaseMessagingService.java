/*
 * Turns each incoming data message into a notification. It copies the data map's fields into a
 * NotificationPayload, wraps that in an intent for DeepLinkActivity, and posts either a
 * big-picture notification when the image downloads or a big-text one through NotificationHelper.
 * A message with an empty title posts nothing, and any exception from parsing or building is
 * logged, so no notification is posted for that message.
 */
package com.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.apptech.labs.picmixfree.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Class Name: FireBaseMessagingService
 * Description: Handle the expected message from the cloud.
 */

public class FireBaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = FireBaseMessagingService.class.getSimpleName();

    /**
     * Helper used to build and post notifications.
     */
    private NotificationHelper helper;

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());

        // Keys absent from the map read as null below.
        Map<String, String> data = remoteMessage.getData();
        try {
            NotificationPayload payload = new NotificationPayload();
            payload.title = data.get("title");
            payload.subText = data.get("subText");
            // Boolean.valueOf gives true only for "true" in any letter case; null or anything else
            // gives false.
            payload.isHidden = Boolean.valueOf(data.get("isHidden"));
            payload.description = data.get("description");
            payload.imageUrl = data.get("imageUrl");
            // A missing or non-numeric ttl or expiryDate throws NumberFormatException here, which
            // the outer catch logs, so no notification is posted.
            payload.ttl = Integer.parseInt(data.get("ttl"));
            payload.expiryDate = Long.parseLong(data.get("expiryDate"));
            payload.deeplinkUrl = data.get("deeplinkUrl");
            payload.timestamp = data.get("timestamp");
            // extras stays null when the key is missing or the JSON does not parse, since fromJson
            // returns null then.
            payload.extras = GsonProvider.getInstance()
                    .fromJson(data.get("extras"), NotificationExtras.class);

            // The payload rides as a parcelable extra under "notification", the key
            // DeepLinkActivity reads.
            Intent intent = new Intent(getApplicationContext(), DeepLinkActivity.class);
            intent.putExtra("notification", payload);
            Context context = getApplicationContext();
            // A new helper is made for each message and holds the application context.
            helper = new NotificationHelper(context);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (!TextUtils.isEmpty(payload.title)) {
                // setFlags replaces the flags set above, so a posted notification's intent carries
                // only CLEAR_TOP and SINGLE_TOP.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Request code 0 and the same target give the same pending intent each time, so
                // FLAG_CANCEL_CURRENT cancels the old one and the new one carries this message's
                // payload.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(
                        helper.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(helper.context);
                Uri notificationSound = Uri.parse("android.resource://"
                        + helper.context.getPackageName() + "/raw/notification");
                if (!TextUtils.isEmpty(payload.imageUrl)) {
                    String imageUrl = payload.imageUrl;
                    // The length test and Patterns.WEB_URL send short or non-URL strings straight
                    // to the text style without a download.
                    if (imageUrl != null && imageUrl.length() > 4
                            && Patterns.WEB_URL.matcher(imageUrl).matches()) {
                        // The download runs on this thread, and the notification is posted only
                        // after it returns.
                        Bitmap bitmap = NotificationHelper.downloadBitmap(imageUrl);
                        if (bitmap != null) {
                            // big picture notification with the downloaded image
                            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                            bigPictureStyle.setBigContentTitle(payload.title);
                            bigPictureStyle.setSummaryText(Html.fromHtml(payload.description).toString());
                            bigPictureStyle.bigPicture(bitmap);
                            NotificationCompat.Builder titledBuilder = builder.setSmallIcon(R.drawable.ic_logo)
                                    .setTicker(payload.title)
                                    .setWhen(0L)
                                    .setAutoCancel(true)
                                    .setContentTitle(payload.title);
                            titledBuilder.setContentIntent(resultPendingIntent);
                            NotificationCompat.Builder styledBuilder = titledBuilder.setSound(notificationSound)
                                    .setStyle(bigPictureStyle)
                                    .setWhen(NotificationHelper.currentTimeMillis());
                            // The same URL is fetched a second time for the large icon.
                            styledBuilder.setLargeIcon(NotificationHelper.fetchBitmap(payload.imageUrl));
                            Notification notification = styledBuilder.setContentText(payload.description).build();
                            // Lights and vibration come from the defaults while the sound is set
                            // on the builder; id 101 differs from the 100 of the text style, so a
                            // new message replaces only the earlier notification of the same
                            // style.
                            notification.defaults = Notification.DEFAULT_LIGHTS
                                    | Notification.DEFAULT_VIBRATE;
                            ((NotificationManager) helper.context
                                    .getSystemService(Context.NOTIFICATION_SERVICE))
                                    .notify(101, notification);
                            return;
                        }
                    }
                    // A failed download or an image URL that is not a web URL gives the text style.
                    helper.showNotification(builder, payload, resultPendingIntent, notificationSound);
                    return;
                }
                // Without an image URL the text notification is posted and the raw notification
                // sound is also played directly; a playback failure is printed and leaves the
                // posted notification in place.
                helper.showNotification(builder, payload, resultPendingIntent, notificationSound);
                try {
                    Uri soundUri = Uri.parse("android.resource://"
                            + helper.context.getPackageName() + "/raw/notification");
                    RingtoneManager.getRingtone(helper.context, soundUri).play();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        } catch (Exception e) {
            // Covers parsing, download and posting failures alike.
            Log.e(TAG, "Exception: " + e);
        }
    }


}
