/*
 * Tests the behaviour the activities share: the banner ad, and the interstitial on Back. The time
 * the interstitial was last shown is kept as a long under app_interstial in the app's preference
 * file.
 */
package com.activity;

import android.view.View;

import com.DeviceHost;
import com.apptech.labs.picmixfree.R;
import com.utility.ModePrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Before
    public void setUp() throws Exception {
        DeviceHost.newProcess();
    }

    private static long lastAdShown(MainActivity activity) {
        // 0 means no interstitial time has been recorded.
        return ModePrefs.getLong(activity, "com.mmt.mixed_data_file", "app_interstial", 0L);
    }

    @Test
    public void bannerShowsWhenItsAdLoads() {
        ActivityController<FolderList> controller = Robolectric.buildActivity(FolderList.class).setup();
        View banner = controller.get().findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Walking the controller through pause, resume, stop and destroy checks that the banner
        // gets through each lifecycle step without a crash.
        controller.pause().resume().pause().stop().destroy();
    }

    @Test
    public void backShowsTheInterstitialAtMostEveryTwoMinutes() throws Exception {
        MainActivity main = Flows.startMain();
        main.onBackPressed();
        assertTrue(main.isFinishing());
        long shown = lastAdShown(main);
        assertTrue(shown > 0);

        MainActivity again = Flows.startMain();
        again.onBackPressed();
        assertTrue(again.isFinishing());
        // The second Back comes well within two minutes of the first, so the stored time must not
        // change.
        assertEquals(shown, lastAdShown(again));
    }

    @Test
    public void otherScreensGoBackWithoutAdOnTheFirstLaunch() {
        FolderList folders = Robolectric.buildActivity(FolderList.class).setup().get();
        folders.onBackPressed();
        assertTrue(folders.isFinishing());
        // On the first launch, Back on the folder list records no interstitial, so the key keeps
        // its default of 0.
        assertEquals(0L, ModePrefs.getLong(folders, "com.mmt.mixed_data_file", "app_interstial", 0L));
    }
}
