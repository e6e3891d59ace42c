package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Fabric Crashlytics: log lines go to Logcat instead of a crash-report server.
 */
public final class Crashlytics {

    public static void log(String message) {
        Log.i("Crashlytics", message);
    }
}
