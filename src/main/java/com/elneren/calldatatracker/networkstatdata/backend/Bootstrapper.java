/*
 * Starts the backend once per process. On the first broadcast it reads every interface stats row,
 * sends an immediate reset for rows whose next cron reset after their last update has already
 * passed, and schedules each row's future resets. It then arms a repeating alarm for counter
 * updates and registers one preferences listener that reschedules that alarm or clears
 * notification levels. A static AtomicBoolean gates all of this.
 */
package com.elneren.calldatatracker.networkstatdata.backend;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.elneren.calldatatracker.networkstatdata.backend.scheduler.CronScheduler;
import com.elneren.calldatatracker.networkstatdata.util.CronParser;

import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Bootstrapping and initialization logic.
 */
public class Bootstrapper extends BroadcastReceiver {

    /*
     * * * * Initialization * * * *
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * The code reads index 0 as the row id, 2 as the cron expression and 3 as the last update
     * time, so reordering this array breaks those reads; index 1 is queried but never read.
     */
    private static final String[] resultColumns = { "_id", "InterfaceName", "ResetCronExpression", "LastUpdate" };

    /**
     * Returns true only for the first call in the process. compareAndSet flips the flag atomically
     * before any work, so concurrent callers cannot both run setup, and an exception partway
     * through still leaves the flag set, so later calls return false.
     */
    public static boolean initialize(Context context) {
        // Make sure we only run this once
        if (initialized.compareAndSet(false, true)) {
            Cursor cursor = context.getContentResolver().query(
                    InterfaceStatsProvider.CONTENT_URI, resultColumns, null, null, null);

            if (cursor != null) {
                // On an empty cursor isAfterLast is true right after moveToFirst, so the loop body
                // never runs.
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    String cronExpression = cursor.getString(2);

                    // Rows with a null cron expression get neither the catch-up reset nor a
                    // schedule.
                    if (cronExpression != null) {
                        String id = Long.toString(cursor.getLong(0));
                        Uri itemUri = Uri.withAppendedPath(InterfaceStatsProvider.CONTENT_URI, id);
                        // For example, if the next execution after a last update is already an
                        // hour ago, one reset broadcast covers it; several missed periods still
                        // produce only one reset.
                        Date lastUpdate = new Date(cursor.getLong(3));

                        // If the next reset after the last update is already
                        // in the past, send a reset now.
                        try {
                            CronParser cronParser = new CronParser(cronExpression);
                            Date nextExecution = cronParser.nextExecution(lastUpdate);

                            if (nextExecution.before(new Date())) {
                                Resetter.sendReset(context, itemUri);
                            }
                        } catch (ParseException e) {
                            // An unparsable expression skips the immediate reset check
                        }

                        // Schedule a reset
                        CronScheduler.schedule(context, Resetter.createResetIntent(itemUri), cronExpression);
                    }

                    cursor.moveToNext();
                }

                cursor.close();
            }

            // Schedule updates
            scheduleUpdates(context);

            registerPreferenceListener(context);

            return true;
        }

        return false;
    }

    /**
     * Runs at startup and again on each update_interval change. The first trigger time is now, so
     * one update fires at once, and FLAG_CANCEL_CURRENT cancels the earlier PendingIntent for this
     * broadcast, so rescheduling leaves one live update alarm rather than stacking them.
     */
    static void scheduleUpdates(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(
            AlarmManager.RTC,
            System.currentTimeMillis(),
            BackendInitializer.getUpdateInterval(context),
            PendingIntent.getBroadcast(context, 0,
                new Intent("com.antivirus.networkstat.ACTION_UPDATE_COUNTERS"),
                PendingIntent.FLAG_CANCEL_CURRENT
            )
        );
    }

    /**
     * Kept in a static field because SharedPreferences holds its listeners weakly; if only a local
     * variable referred to the listener, it could be garbage collected and stop receiving changes.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    // The listener is static and keeps the context it was first registered with
    private static void registerPreferenceListener(final Context context) {
        // Register preference listeners
        if (preferenceListener == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    if ("update_interval".equals(key)) {
                        scheduleUpdates(context);
                    } else if ("usage_threshold_medium".equals(key)
                            || "usage_threshold_high".equals(key)) {
                        // Remove the usage notification
                        NotificationManager manager = (NotificationManager)
                            context.getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.cancel(1);

                        // Reset the notification level of all items
                        ContentResolver resolver = context.getContentResolver();
                        Cursor cursor = resolver.query(
                            InterfaceStatsProvider.CONTENT_URI,
                            resultColumns,
                            null, null, null
                        );

                        // Each row is updated on its own by _id, so n rows cost n provider
                        // updates; an empty result only closes the cursor.
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();

                            while (!cursor.isAfterLast()) {
                                ContentValues values = new ContentValues();
                                values.put("NotificationLevel", 0);
                                resolver.update(InterfaceStatsProvider.CONTENT_URI,
                                    values, "_id=" + cursor.getLong(0), null);

                                cursor.moveToNext();
                            }

                            cursor.close();
                        } else if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            };

            prefs.registerOnSharedPreferenceChangeListener(preferenceListener);
        }
    }

    /*
     * * * * IntentReceiver section * * * *
     */
    public void onReceive(Context context, Intent intent) {
        // Any broadcast delivered to this receiver triggers setup, whatever its action, and
        // repeats return at once because of the initialized flag.
        initialize(context);
    }
}
