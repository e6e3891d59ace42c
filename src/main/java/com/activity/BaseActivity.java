/*
 * Sets every screen built on it to full screen and runs the ads and analytics shared by those
 * screens. On create it loads an interstitial, logs a content view and a Crashlytics breadcrumb
 * with the class name. Subclasses call initBannerAd after setContentView to fill an optional
 * banner, which the lifecycle overrides then resume, pause and destroy. Back presses may show the
 * interstitial instead of leaving, throttled by a timestamp kept in ModePrefs, and closing that ad
 * finishes the screen.
 */
package com.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.apptech.labs.picmixfree.R;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.utility.AdLoadListener;
import com.utility.AdRequestFactory;
import com.utility.ExceptionLogger;
import com.utility.ModePrefs;

/**
 * Base class for all the activities.
 * Handles displaying ads on back press click and load banner ad
 */
public class BaseActivity extends AppCompatActivity {
	protected AdView adView;
	private InterstitialAd interstitialAd;

	@Override
	public void onCreate (final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setting Full Screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The two fixed strings differ, so the negated test is true and this block runs on every
		// create.
		if (!"Pro".equalsIgnoreCase("Free")) {
			interstitialAd = new InterstitialAd(this);
			// Set the ad unit ID for the interstitial ad
			interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
			AdRequest adRequest = AdRequestFactory.buildAdRequest();
			//Request for ads
			interstitialAd.loadAd(adRequest);
			// Set the Ad Listener to use the callbacks below
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed () {
					super.onAdClosed();
					// Finishing here completes the back navigation that onBackPressed replaced
					// with showing the ad.
					BaseActivity.this.finish();
				}
			});

			Answers.getInstance().logContentView((new ContentViewEvent()).putContentName(getClass().getSimpleName()));
		}

		String activityName = getClass().getSimpleName();
		try {
			Crashlytics.log(activityName);
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}

	}

	protected final void initBannerAd () {

		if (!"Pro".equalsIgnoreCase("Free")) {
			// Only layouts that contain this id get a banner; without it adView stays null and the
			// lifecycle overrides skip it.
			adView = (AdView) findViewById(R.id.adView);

			if (null != adView) {
				adView.setAdListener(new AdLoadListener(adView));

				AdRequest adRequest = AdRequestFactory.buildAdRequest();
				adView.loadAd(adRequest);
			}
		}
	}

	@Override
	public void onBackPressed () {
		/*Check whether interstitial ad is loaded
		*
		* and whether enough time has passed since it was last shown
		*/
		if (interstitialAd != null && interstitialAd.isLoaded() &&
				(System.currentTimeMillis() - ModePrefs.getLong(this, "com.mmt.mixed_data_file",
						"app_interstial", 0L)) > 120000L) {
			// The ad needs a loaded interstitial and more than 120000 ms since the last stored
			// show time; the default of 0 lets the first press pass. Example: last shown at t,
			// pressed at t+90 s gives 90000, so back acts normally. On the first launch only
			// MainActivity shows it.
			if (ModePrefs.getLaunchCount(this) == 1 && !getClass().getSimpleName().equalsIgnoreCase("MainActivity")) {
				super.onBackPressed();
			} else {
				interstitialAd.show();
				// The timestamp is written only when the ad is really shown, so skipped presses do
				// not restart the two-minute wait.
				ModePrefs.putLong(this, "com.mmt.mixed_data_file", "app_interstial", System.currentTimeMillis());
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy () {
		if (null != adView) {
			adView.destroy();
		}

		super.onDestroy();
	}

	@Override
	public void onResume () {
		super.onResume();
		if (null != adView)
			adView.resume();
	}

	@Override
	public void onPause () {
		if (null != adView)
			adView.pause();
		super.onPause();
	}
}
