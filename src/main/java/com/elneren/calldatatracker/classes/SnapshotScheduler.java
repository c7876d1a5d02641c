package com.elneren.calldatatracker.classes;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;

import com.elneren.calldatatracker.calllog.WifiFragment.NetworkType;

import java.util.HashSet;
import java.util.Set;

/**
 * Records each app's traffic per day and network in the app's traffic database, which the traffic
 * data sources read.
 */
public class SnapshotScheduler {
    private static Context openedFor;
    private static SQLiteDatabase database;

    /**
     * The traffic database: usage holds the bytes of each uid, day and network; snapshot holds each
     * uid's last reading. It is opened again when the application changes.
     */
    public static synchronized SQLiteDatabase database() {
        if (openedFor != App.context) {
            openedFor = App.context;
            database = new SQLiteOpenHelper(App.context, "traffic", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE usage (uid INTEGER, day TEXT, network TEXT, bytes INTEGER,"
                            + " PRIMARY KEY (uid, day, network))");
                    db.execSQL("CREATE TABLE snapshot (uid INTEGER PRIMARY KEY, bytes INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
        }
        return database;
    }

    /**
     * Adds each installed app's traffic since the last snapshot to its usage today, under the
     * network active now. A first reading, or one below the last (after a reboot), counts whole;
     * an unsupported reading is skipped.
     */
    public static synchronized void runSnapshot() {
        NetworkInfo activeNetwork = ((ConnectivityManager) App.context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        NetworkType networkType = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI
                ? NetworkType.WIFI : NetworkType.DATA;
        Set<Integer> uids = new HashSet<>();
        for (ApplicationInfo app : App.context.getPackageManager().getInstalledApplications(0)) {
            uids.add(app.uid);
        }
        SQLiteDatabase db = database();
        // One transaction for the pass, so the screens that run it as they open write once
        db.beginTransaction();
        try {
            writeSnapshot(db, uids, networkType.name(), Utils.currentDate());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void writeSnapshot(SQLiteDatabase db, Set<Integer> uids, String network, String today) {
        for (int uid : uids) {
            long received = TrafficStats.getUidRxBytes(uid);
            long sent = TrafficStats.getUidTxBytes(uid);
            if (received == TrafficStats.UNSUPPORTED || sent == TrafficStats.UNSUPPORTED) {
                continue;
            }
            long reading = received + sent;
            Cursor cursor = db.rawQuery("SELECT bytes FROM snapshot WHERE uid = ?", new String[]{String.valueOf(uid)});
            long last = cursor.moveToFirst() ? cursor.getLong(0) : 0;
            cursor.close();
            long growth = reading >= last ? reading - last : reading;
            db.execSQL("INSERT OR REPLACE INTO snapshot (uid, bytes) VALUES (?, ?)", new Object[]{uid, reading});
            if (growth > 0) {
                db.execSQL("INSERT OR IGNORE INTO usage (uid, day, network, bytes) VALUES (?, ?, ?, 0)",
                        new Object[]{uid, today, network});
                db.execSQL("UPDATE usage SET bytes = bytes + ? WHERE uid = ? AND day = ? AND network = ?",
                        new Object[]{growth, uid, today, network});
            }
        }
    }
}
