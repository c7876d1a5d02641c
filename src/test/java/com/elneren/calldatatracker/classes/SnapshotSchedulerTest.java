/*
 * Runs SnapshotScheduler.runSnapshot() against shadowed per-uid counters and installed packages,
 * then reads today's rows of the usage table. Each reading is compared with the previous valid
 * one: a lower reading counts whole, an unsupported one is skipped, and growth with no active
 * network is filed under DATA rather than WIFI.
 */
package com.elneren.calldatatracker.classes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUidTrafficStats.class)
public class SnapshotSchedulerTest {
    private static final long MB = 1024 * 1024;
    private static final long UNSUPPORTED = TrafficStats.UNSUPPORTED;

    @Test
    public void rebootReadingCountsWholeUnsupportedReadingIsSkippedAndNoNetworkCountsAsMobileData() {
        ShadowUidTrafficStats.clear();
        // All three uids get packages so the scheduler finds them. 10002 has half an unsupported
        // reading and 10003 a fully unsupported one, and the expected output holds no row for
        // either.
        install("com.alpha", 10001);
        install("com.beta", 10002);
        install("com.gamma", 10003);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        ShadowUidTrafficStats.set(10001, 3 * MB, 2 * MB);
        ShadowUidTrafficStats.set(10002, MB, UNSUPPORTED);
        ShadowUidTrafficStats.set(10003, UNSUPPORTED, UNSUPPORTED);
        SnapshotScheduler.runSnapshot();
        ShadowUidTrafficStats.set(10001, MB, 0);
        SnapshotScheduler.runSnapshot();
        ShadowUidTrafficStats.set(10001, UNSUPPORTED, UNSUPPORTED);
        SnapshotScheduler.runSnapshot();
        ShadowUidTrafficStats.set(10001, MB, MB);
        SnapshotScheduler.runSnapshot();
        // For 10001: the first reading is 3 + 2 = 5 MB. The drop to 1 MB counts as a reboot and
        // adds the whole 1 MB, giving 6. The unsupported reading is skipped. Then 2 MB against the
        // last valid 1 MB adds 1, giving 7.
        assertEquals("10001 WIFI 7 MB; ", usageToday());

        network.setActiveNetworkInfo(null);
        ShadowUidTrafficStats.set(10001, 2 * MB, 2 * MB);
        SnapshotScheduler.runSnapshot();
        // With no active network, the 2 MB of growth from 2 MB to 4 MB goes to a new DATA row, and
        // WIFI stays at 7.
        assertEquals("10001 DATA 2 MB; 10001 WIFI 7 MB; ", usageToday());
    }

    private static void install(String packageName, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static String usageToday() {
        // The day key is today's date as yyyy/MM/dd. Ordering by uid and then network puts DATA
        // before WIFI, and bytes are shown in whole MB by integer division.
        Cursor cursor = SnapshotScheduler.database().rawQuery(
                "SELECT uid, network, bytes FROM usage WHERE day = ? ORDER BY uid, network",
                new String[]{new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date())});
        StringBuilder usage = new StringBuilder();
        while (cursor.moveToNext()) {
            usage.append(cursor.getInt(0)).append(' ').append(cursor.getString(1)).append(' ')
                    .append(cursor.getLong(2) / MB).append(" MB; ");
        }
        cursor.close();
        return usage.toString();
    }
}
