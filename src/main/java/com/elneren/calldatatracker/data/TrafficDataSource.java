/*
 * Every method forwards to the traffic source. The list queries pass the caller's network type on
 * unchanged, while the usage sums always ask for DATA. The range methods read their bounds from
 * preferences on each call, so a newly saved range applies from the next query on.
 */
package com.elneren.calldatatracker.data;

import com.elneren.calldatatracker.calllog.WifiFragment.DateMode;
import com.elneren.calldatatracker.calllog.WifiFragment.NetworkType;
import com.elneren.calldatatracker.model.StatsRecord;

import java.util.ArrayList;

/**
 * The mobile screen's names for the traffic queries, which traffic.TrafficDataSource holds, over
 * mobile data and the mobile range keys.
 */
public class TrafficDataSource {
    /**
     * The mobile range dialog saves its bounds under these keys; getSavedDate gives its empty
     * default for a key that was never saved.
     */
    private static final String START_KEY = "User_Selected_Mob_Start_Date";
    private static final String END_KEY = "User_Selected_Mob_End_Date";

    /**
     * Only the given day is counted, from that day through itself, and getTodayAppsUsage gets the
     * same result.
     */
    public static ArrayList<StatsRecord> getAppsUsage(NetworkType networkType, String date, DateMode dateMode) {
        return com.elneren.calldatatracker.traffic.TrafficDataSource.getDefaultList(networkType, date, dateMode);
    }

    public static ArrayList<StatsRecord> getTodayAppsUsage(NetworkType networkType, String date, DateMode dateMode) {
        return com.elneren.calldatatracker.traffic.TrafficDataSource.getTodayList(networkType, date, dateMode);
    }

    /**
     * Counts from the given day through today, both days included.
     */
    public static ArrayList<StatsRecord> getPeriodAppsUsage(NetworkType networkType, String date, DateMode dateMode) {
        return com.elneren.calldatatracker.traffic.TrafficDataSource.getPeriodList(networkType, date, dateMode);
    }

    /**
     * date and dateMode are ignored here; the range comes only from the saved mobile keys.
     */
    public static ArrayList<StatsRecord> getRangeAppsUsage(NetworkType networkType, String date, DateMode dateMode) {
        return com.elneren.calldatatracker.traffic.TrafficDataSource.getList(networkType,
                com.elneren.calldatatracker.traffic.TrafficDataSource.getSavedDate(START_KEY),
                com.elneren.calldatatracker.traffic.TrafficDataSource.getSavedDate(END_KEY));
    }

    /**
     * The total, daily, weekly and monthly sums all end today and count only mobile data; they
     * differ only in the first day.
     */
    public static String getTotalUsage() {
        return com.elneren.calldatatracker.traffic.TrafficDataSource.getTotalUsage(NetworkType.DATA);
    }

    public static String getDailyUsage() {
        return com.elneren.calldatatracker.traffic.TrafficDataSource.getDailyUsage(NetworkType.DATA);
    }

    /**
     * weekAgoDate is seven days back and both ends are included, so eight calendar days are
     * summed; the monthly sum covers thirty-one.
     */
    public static String getWeeklyUsage() {
        return com.elneren.calldatatracker.traffic.TrafficDataSource.getWeekUsage(NetworkType.DATA);
    }

    public static String getMonthlyUsage() {
        return com.elneren.calldatatracker.traffic.TrafficDataSource.getMonthUsage(NetworkType.DATA);
    }

    /**
     * Gives readable text such as "1.5 MB".
     */
    public static String getRangeUsage() {
        return com.elneren.calldatatracker.traffic.TrafficDataSource.getUsage(NetworkType.DATA,
                com.elneren.calldatatracker.traffic.TrafficDataSource.getSavedDate(START_KEY),
                com.elneren.calldatatracker.traffic.TrafficDataSource.getSavedDate(END_KEY));
    }
}
