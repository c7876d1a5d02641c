package com.elneren.calldatatracker.networkstatdata.backend;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

/**
 * The backend's settings, from the default shared preferences, and its start. start and schedule
 * run for every row the list binds, so each does its work once and sends no update itself.
 */
public class BackendInitializer {
    /**
     * Milliseconds between counter updates.
     */
    public static long getUpdateInterval(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("update_interval", DateUtils.MINUTE_IN_MILLIS);
    }

    /**
     * Percent of the limit that raises the warning level.
     */
    public static int getWarningThreshold(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("usage_threshold_medium", 80);
    }

    /**
     * Percent of the limit that raises the critical level.
     */
    public static int getCriticalThreshold(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("usage_threshold_high", 90);
    }

    public static void start(Context context) {
        Bootstrapper.initialize(context);
    }

    /**
     * Arms Bootstrapper's repeating update alarm when it is not armed.
     */
    public static void schedule(Context context) {
        Intent intent = new Intent("com.antivirus.networkstat.ACTION_UPDATE_COUNTERS");
        if (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) == null) {
            Bootstrapper.scheduleUpdates(context);
        }
    }
}
