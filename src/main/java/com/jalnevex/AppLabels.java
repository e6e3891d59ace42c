package com.jalnevex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Utilities for reading the application's label.
 */
public final class AppLabels {

    /**
     * Gets the application's label.
     *
     * @param context the context to use to fetch the app label.
     * @return the application's label as a string.
     */
    public static String getAppLabel(Context context) {
        // Reads the label through the application's own info, whatever kind of context is passed
        // in.
        ApplicationInfo info = context.getApplicationContext().getApplicationInfo();
        PackageManager pm = context.getPackageManager();
        // loadLabel falls back to the package name when no label is set, so a missing label never
        // yields null.
        return info.loadLabel(pm).toString();
    }
}
