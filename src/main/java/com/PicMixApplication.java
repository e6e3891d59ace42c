/*
 * Application subclass run once per process start: it keeps the application context in a static
 * field, records the display size in CollageConfig, starts Crashlytics through Fabric, bumps the
 * stored session count and subscribes to a Firebase messaging topic.
 */
package com;

import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.utility.CollageConfig;
import com.utility.ModePrefs;

import io.fabric.sdk.android.Fabric;

public class PicMixApplication extends Application {
	/**
	 * Set in onCreate, so it is null before the application object is created.
	 */
	public static Context applicationContext;
	@Override
	public void onCreate() {
		super.onCreate();
		applicationContext = this;
		CollageConfig.screenWidth = getResources().getDisplayMetrics().widthPixels;
		CollageConfig.screenHeight = getResources().getDisplayMetrics().heightPixels;
		Fabric.with(this, new Crashlytics());
		// Adds one to the value ModePrefs.getLaunchCount returns and stores it as app_session_count, once per
		// process start.
		ModePrefs.putLong(this, "com.mmt.mixed_data_file", "app_session_count", ModePrefs.getLaunchCount(this) + 1L);
		FirebaseMessaging.getInstance().subscribeToTopic("test");
	}
}
