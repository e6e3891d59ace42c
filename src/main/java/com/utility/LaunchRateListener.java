package com.utility;

import android.content.Context;

import com.jalnevex.RateListener;

/**
 * Rate prompt state kept in the app's preference file: the launch count is the app's
 * app_session_count, "never" turns the prompt off for good and "later" starts the count again.
 */
public final class LaunchRateListener implements RateListener {
	private static final String FILE = "com.mmt.mixed_data_file";
	private static final int MIN_LAUNCHES = 5;
	private final Context context;

	public LaunchRateListener(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	public void onNeverClicked() {
		ModePrefs.setFlag(context, FILE, "app_rate_never");
	}

	@Override
	public void onLaterClicked() {
		reset();
	}

	@Override
	public int getLaunchCount() {
		return (int) ModePrefs.getLaunchCount(context);
	}

	@Override
	public boolean isEnabled() {
		return !ModePrefs.getFlag(context, FILE, "app_rate_never");
	}

	@Override
	public int getMinLaunches() {
		return MIN_LAUNCHES;
	}

	@Override
	public void reset() {
		ModePrefs.putLong(context, FILE, "app_session_count", 0L);
	}
}
