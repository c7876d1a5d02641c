package com.elneren.calldatatracker.traffic;

import android.database.Cursor;

import com.elneren.calldatatracker.calllog.WifiFragment.DateMode;
import com.elneren.calldatatracker.calllog.WifiFragment.NetworkType;
import com.elneren.calldatatracker.classes.App;
import com.elneren.calldatatracker.classes.FileSize;
import com.elneren.calldatatracker.classes.PrefsHelper;
import com.elneren.calldatatracker.classes.SnapshotScheduler;
import com.elneren.calldatatracker.classes.Utils;
import com.elneren.calldatatracker.model.StatsRecord;

import java.util.ArrayList;

/**
 * Per-app traffic and totals from the snapshot database, for the Wi-Fi screen. Each query takes
 * the network type; the mobile screen reaches the same queries through data.TrafficDataSource.
 * Days are yyyy/MM/dd, both ends of a range included. The date mode is not used.
 */
public class TrafficDataSource {
    public static ArrayList<StatsRecord> getDefaultList(NetworkType networkType, String date, DateMode dateMode) {
        return getList(networkType, date, date);
    }

    public static ArrayList<StatsRecord> getTodayList(NetworkType networkType, String date, DateMode dateMode) {
        return getList(networkType, date, date);
    }

    public static ArrayList<StatsRecord> getPeriodList(NetworkType networkType, String date, DateMode dateMode) {
        return getList(networkType, date, Utils.currentDate());
    }

    public static ArrayList<StatsRecord> getCustomList(NetworkType networkType, String date, DateMode dateMode) {
        return getList(networkType, getSavedDate("User_Selected_Wifistart_Date"), getSavedDate("User_Selected_End_Date"));
    }

    /**
     * One record per app with traffic on the network from the first day through the last, with
     * the app's bytes on both networks.
     */
    public static ArrayList<StatsRecord> getList(NetworkType networkType, String firstDay, String lastDay) {
        Cursor cursor = SnapshotScheduler.database().rawQuery("SELECT uid,"
                + " TOTAL(CASE network WHEN ? THEN bytes END), TOTAL(CASE network WHEN ? THEN bytes END)"
                + " FROM usage WHERE day BETWEEN ? AND ? GROUP BY uid"
                + " HAVING TOTAL(CASE network WHEN ? THEN bytes END) > 0",
                new String[]{NetworkType.DATA.name(), NetworkType.WIFI.name(), firstDay, lastDay, networkType.name()});
        ArrayList<StatsRecord> records = new ArrayList<>();
        while (cursor.moveToNext()) {
            StatsRecord record = new StatsRecord(cursor.getInt(0), null, null);
            record.setDataBytes(cursor.getLong(1));
            record.setWifiBytes(cursor.getLong(2));
            records.add(record);
        }
        cursor.close();
        return records;
    }

    public static String getTotalUsage() {
        return getTotalUsage(NetworkType.WIFI);
    }

    public static String getTotalUsage(NetworkType networkType) {
        return getUsage(networkType, "", Utils.currentDate());
    }

    public static String getDailyUsage() {
        return getDailyUsage(NetworkType.WIFI);
    }

    public static String getDailyUsage(NetworkType networkType) {
        return getUsage(networkType, Utils.currentDate(), Utils.currentDate());
    }

    public static String getWeekUsage() {
        return getWeekUsage(NetworkType.WIFI);
    }

    public static String getWeekUsage(NetworkType networkType) {
        return getUsage(networkType, Utils.weekAgoDate(), Utils.currentDate());
    }

    public static String getMonthUsage() {
        return getMonthUsage(NetworkType.WIFI);
    }

    public static String getMonthUsage(NetworkType networkType) {
        return getUsage(networkType, Utils.monthAgoDate(), Utils.currentDate());
    }

    public static String getCustomUsage() {
        return getUsage(NetworkType.WIFI, getSavedDate("User_Selected_Wifistart_Date"), getSavedDate("User_Selected_End_Date"));
    }

    /**
     * The bytes on the network from the first day through the last, as readable text.
     */
    public static String getUsage(NetworkType networkType, String firstDay, String lastDay) {
        Cursor cursor = SnapshotScheduler.database().rawQuery(
                "SELECT TOTAL(bytes) FROM usage WHERE network = ? AND day BETWEEN ? AND ?",
                new String[]{networkType.name(), firstDay, lastDay});
        cursor.moveToFirst();
        long bytes = cursor.getLong(0);
        cursor.close();
        return FileSize.fromBytes(bytes).toReadableString();
    }

    /**
     * A day saved by a range dialog.
     */
    public static String getSavedDate(String key) {
        return new PrefsHelper().loadString(App.context, key, "");
    }
}
