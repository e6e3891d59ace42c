/*
 * Opens DeepLinkActivity with a notification payload carrying each kind of link. It checks that
 * only store links start a viewer, and that the activity finishes every time, whether it opens
 * something or not.
 */
package com.notification;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {

    /**
     * Builds the activity through create() only, with the payload under the "notification" extra;
     * it must already be finishing after create, whatever the link.
     */
    private static DeepLinkActivity open(String link) {
        NotificationPayload payload = new NotificationPayload();
        payload.deeplinkUrl = link;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeepLinkActivity.class)
                .putExtra("notification", payload);
        DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void opensStoreLinksAndStorePagesOnly() {
        // A market scheme link is opened as ACTION_VIEW on exactly that URI.
        Intent store = shadowOf(open("market://details?id=com.apptech.labs.picmixfree")).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.apptech.labs.picmixfree"), store.getData());

        Intent page = shadowOf(open("https://play.google.com/store/apps/details?id=x")).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=x", page.getDataString());
        // A web store page is opened in a new task as well.
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Any other web address, or no link at all, starts no activity.
        assertNull(shadowOf(open("https://example.com/")).getNextStartedActivity());
        assertNull(shadowOf(open(null)).getNextStartedActivity());
    }
}
