/*
 * Checks the application's start-up work: the session count kept through ModePrefs, the
 * crash-report and push logs, and that each further onCreate counts one more start.
 */
package com;

import com.utility.ModePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PicMixApplicationTest {

    @Test
    public void eachStartCountsASessionAndStartsCrashReportsAndPush() {
        PicMixApplication app = (PicMixApplication) RuntimeEnvironment.getApplication();
        // Robolectric has already run onCreate once before the test body, so the count starts at
        // 1.
        assertEquals(1L, ModePrefs.getLaunchCount(app));
        assertTrue(ShadowLog.getLogsForTag("Fabric").get(0).msg.contains("Crashlytics"));
        assertEquals("subscribed to topic test", ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg);

        app.onCreate();
        assertEquals(2L, ModePrefs.getLaunchCount(app));
        assertEquals(app, PicMixApplication.applicationContext);
    }
}
