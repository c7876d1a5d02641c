package com.elneren.calldatatracker.classes;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Dates as yyyy/MM/dd (timestamps add the time), and app icons and labels by uid.
 */
public class Utils {
    private static final String DATE = "yyyy/MM/dd";
    private static final String TIMESTAMP = "yyyy/MM/dd HH:mm:ss";

    private static String daysAgo(String pattern, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }

    public static String currentDate() {
        return daysAgo(DATE, 0);
    }

    public static String nowTimestamp() {
        return daysAgo(TIMESTAMP, 0);
    }

    public static String weekAgoTimestamp() {
        return daysAgo(TIMESTAMP, 7);
    }

    public static String monthAgoTimestamp() {
        return daysAgo(TIMESTAMP, 30);
    }

    public static String weekAgoDate() {
        return daysAgo(DATE, 7);
    }

    public static String monthAgoDate() {
        return daysAgo(DATE, 30);
    }

    /**
     * The app of the uid: name is the uid's name from the package manager, which may be null or a
     * shared user's name, so the uid's packages follow it. Null when none is installed.
     */
    private static ApplicationInfo getAppInfo(String name, int uid) {
        PackageManager packageManager = App.context.getPackageManager();
        List<String> packageNames = new ArrayList<>();
        if (name != null) {
            packageNames.add(name);
        }
        String[] packages = packageManager.getPackagesForUid(uid);
        if (packages != null) {
            packageNames.addAll(Arrays.asList(packages));
        }
        for (String packageName : packageNames) {
            try {
                return packageManager.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // try the next name
            }
        }
        return null;
    }

    public static Drawable getAppIcon(String name, int uid) {
        ApplicationInfo info = getAppInfo(name, uid);
        return info == null ? null : App.context.getPackageManager().getApplicationIcon(info);
    }

    public static String getAppLabel(String name, int uid) {
        ApplicationInfo info = getAppInfo(name, uid);
        return info == null ? null : App.context.getPackageManager().getApplicationLabel(info).toString();
    }
}
