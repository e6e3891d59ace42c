package com.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's preference file: the launch count, times, shown flags and the collage
 * mode (-1 not chosen, 0 portrait, 1 landscape).
 */
public final class ModePrefs {
	private static final String FILE = "com.mmt.mixed_data_file";

	private ModePrefs() {
	}

	private static SharedPreferences prefs(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/**
	 * The stored app_session_count, 0 before the first start.
	 */
	public static long getLaunchCount(Context context) {
		return getLong(context, FILE, "app_session_count", 0L);
	}

	public static long getLong(Context context, String file, String key, long defValue) {
		return prefs(context, file).getLong(key, defValue);
	}

	public static void putLong(Context context, String file, String key, long value) {
		prefs(context, file).edit().putLong(key, value).apply();
	}

	public static void setFlag(Context context, String file, String key) {
		prefs(context, file).edit().putBoolean(key, true).apply();
	}

	public static boolean getFlag(Context context, String file, String key) {
		return prefs(context, file).getBoolean(key, false);
	}

	public static int getMode(Context context) {
		return prefs(context, FILE).getInt("collage_mode", -1);
	}

	public static void setMode(Context context, int mode) {
		prefs(context, FILE).edit().putInt("collage_mode", mode).apply();
	}
}
