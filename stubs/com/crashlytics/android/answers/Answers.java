package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for Fabric Answers: events go to Logcat instead of an analytics server.
 */
public final class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
        Log.i("Answers", "content view " + event.contentName);
    }
}
