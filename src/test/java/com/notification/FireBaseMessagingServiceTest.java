/*
 * Delivers messages to FireBaseMessagingService the way the push service does, then reads the
 * notifications it posts. Tests build messages from the full MESSAGE field set, overriding single
 * fields with with(). Picture messages fetch their image from a local HttpServer that servePicture
 * starts and tearDown stops. The checks cover the title, text, icon and the tap intent's
 * NotificationPayload, plus messages that are dropped or whose extras are ignored.
 */
package com.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.DeviceHost;
import com.apptech.labs.picmixfree.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FireBaseMessagingServiceTest {
    /**
     * Only set by servePicture; stays null in tests that need no picture.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Hands a message with the given keys and values to the service, as the push service does. */
    private static ShadowNotificationManager push(String... keysAndValues) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "/topics/test");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // A repeated key overwrites the earlier value, which is how with() replaces a field of
            // MESSAGE.
            message.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        // create() then startCommand delivers the message intent to the service just as the system
        // would.
        Robolectric.buildService(FireBaseMessagingService.class, message).create().startCommand(0, 1);
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Every field a complete message carries; tests start from this and change one field at a
     * time.
     */
    private static final String[] MESSAGE = { "title", "Twelve new frames", "description", "Try them today",
            "ttl", "3600", "expiryDate", "1893456000000", "deeplinkUrl", "market://details?id=com.apptech.labs.picmixfree" };

    /**
     * Returns MESSAGE followed by the extra pairs; for example, with("title", "Fallback") yields
     * the ten MESSAGE entries and then title/Fallback, so the title delivered is Fallback.
     */
    private static String[] with(String... more) {
        String[] all = new String[MESSAGE.length + more.length];
        System.arraycopy(MESSAGE, 0, all, 0, MESSAGE.length);
        System.arraycopy(more, 0, all, MESSAGE.length, more.length);
        return all;
    }

    /** Serves a PNG picture at /picture.png and nothing else; returns the server's address. */
    private String servePicture() throws Exception {
        // A solid magenta picture, so any pixel of the downloaded bitmap can be checked against
        // one colour.
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.MAGENTA);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free port; the chosen port is read back for the returned
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/picture.png");
            // A length of -1 sends a 404 with no body; any path other than /picture.png gets it.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
            if (found) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(png.toByteArray());
                }
            }
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void aMessagePostsANotificationThatOpensItsDeepLink() {
        // A plain message is posted under notification id 100.
        Notification notification = push(MESSAGE).getNotification(100);
        assertEquals("Twelve new frames", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Try them today", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_logo, notification.getSmallIcon().getResId());
        // The tap intent must lead to DeepLinkActivity with the message's ttl, expiryDate and
        // deeplinkUrl parsed into the payload.
        Intent tap = DeviceHost.delivered(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(DeepLinkActivity.class.getName(), tap.getComponent().getClassName());
        NotificationPayload payload = tap.getParcelableExtra("notification");
        assertEquals(3600, payload.ttl);
        assertEquals(1893456000000L, payload.expiryDate);
        assertEquals("market://details?id=com.apptech.labs.picmixfree", payload.deeplinkUrl);
    }

    @Test
    public void aPictureMessageShowsThePictureOrFallsBackToText() throws Exception {
        String address = servePicture();
        // A message whose picture downloads is posted under id 101 and carries the bitmap.
        Notification picture = push(with("imageUrl", address + "/picture.png")).getNotification(101);
        assertNotNull(picture.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals(Color.MAGENTA, ((Bitmap) picture.extras.getParcelable(Notification.EXTRA_PICTURE)).getPixel(1, 1));

        // When the picture returns 404, the message still posts as a text notification under id
        // 100, with the description as big text.
        ShadowNotificationManager manager = push(with("imageUrl", address + "/missing.png", "title", "Fallback"));
        Notification text = manager.getNotification(100);
        assertEquals("Fallback", text.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Try them today", text.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void incompleteMessagesAreDroppedAndBadExtrasIgnored() {
        // An empty title drops the message, so nothing is posted.
        assertEquals(0, push(with("title", "")).size());
        // A ttl that is not a number drops the message too; size() counts all notifications, so 0
        // means neither of these messages was posted.
        assertEquals(0, push(with("ttl", "soon")).size());
        assertTrue(ShadowLog.getLogsForTag("FireBaseMessagingService").stream()
                .anyMatch(log -> log.msg.startsWith("Exception: java.lang.NumberFormatException")));

        // Extras that are not JSON still post the notification, only with null extras in the
        // payload.
        Notification notification = push(with("extras", "{not json")).getNotification(100);
        NotificationPayload payload = DeviceHost.delivered(shadowOf(notification.contentIntent).getSavedIntent())
                .getParcelableExtra("notification");
        assertNull(payload.extras);
        // Valid JSON extras arrive in the payload as key and value pairs.
        payload = DeviceHost.delivered(shadowOf(push(with("extras", "{\"frame\":\"gold\"}")).getNotification(100)
                .contentIntent).getSavedIntent()).getParcelableExtra("notification");
        assertEquals("gold", payload.extras.get("frame"));
    }
}
