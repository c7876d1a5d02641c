package com.elneren.calldatatracker.networkstatdata.backend.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elneren.calldatatracker.networkstatdata.util.CronParser;

import java.text.ParseException;
import java.util.Date;

/**
 * Alarms that broadcast an intent at a cron expression's next time. One alarm is kept per intent.
 */
public class CronScheduler {
    /**
     * Sets the intent's alarm at the expression's next time after now; an expression that does not
     * parse sets none.
     */
    public static void schedule(Context context, Intent intent, String cronExpression) {
        try {
            Date next = new CronParser(cronExpression).nextExecution(new Date());
            getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, next.getTime(),
                    PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (ParseException e) {
            // Nothing to schedule
        }
    }

    public static void cancel(Context context, Intent intent) {
        getAlarmManager(context).cancel(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
