/*
 * Tests MainActivity's Wi-Fi and mobile data screens with per-uid byte counters from
 * ShadowUidTrafficStats, fake installed packages and a chosen active network. Opening a screen
 * takes a snapshot. The counter growth since the previous snapshot, or the whole count on the
 * first, is credited to today under the network active at that moment. Older days come from rows
 * written straight into SnapshotScheduler's usage table. listed() turns the visible list into
 * "label amount share%; " entries sorted by label, so menu ranges, totals, shares and the weekday
 * chart are compared as whole strings.
 */
package com.elneren.calldatatracker.calllog;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.db.chart.model.ChartSet;
import com.db.chart.view.BarChartView;
import com.elneren.calldatatracker.Activities.NetworkStatActivtiy;
import com.elneren.calldatatracker.MainActivity;
import com.elneren.calldatatracker.R;
import com.elneren.calldatatracker.classes.ShadowUidTrafficStats;
import com.elneren.calldatatracker.classes.SnapshotScheduler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The shadow supplies per-uid received and sent byte counters that tests set directly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUidTrafficStats.class)
public class TrafficScreensTest {
    private static final int WIFI_BUTTON = R.id.action_wifi, MOBILE_BUTTON = R.id.action_mobile;
    /**
     * Binary units: 1 KB is 1024 bytes.
     */
    private static final long KB = 1024, MB = 1024 * KB, GB = 1024 * MB;
    /**
     * Indexed from Sunday to match DAY_OF_WEEK - 1; the names are the preference key prefixes.
     */
    private static final String[] WEEKDAYS = {"Sun", "Mon", "Tue", "Wed", "Thurs", "Fri", "Sat"};
    private Activity activity;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The counters live in the shadow's shared state, so they are reset before each test.
        ShadowUidTrafficStats.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void wifiScreenListsTodaysWifiAppsWithIconLabelAmountShareAndShowsTotalAndWeekdayChart() {
        Drawable alphaIcon = new ColorDrawable(Color.RED);
        openAfterTrafficOnBothNetworks(MOBILE_BUTTON, TYPE_MOBILE, WIFI_BUTTON, TYPE_WIFI, 128 * KB, alphaIcon);

        // Second screen: Alpha 3 units and Beta 2 - 1 = 1 new unit. With 128 KB units that is 384
        // KB and 128 KB, 75% and 25% of 512 KB; Delta used only the other network and Gamma
        // nothing.
        assertEquals("Alpha 384 KB 75%; Beta 128 KB 25%; ", listed());
        assertSame(alphaIcon, ((ImageView) rows().get("Alpha").findViewById(R.id.imgApp)).getDrawable());
        assertEquals("512 KB", text(R.id.txtwifiusage));
        // 512 KB is 0.5 MB, so today's Wi-Fi bar is 0.5.
        assertWeekdayChart(R.id.chart3, "", 0.5f);
    }

    @Test
    public void mobileDataScreenListsTodaysMobileAppsWithLabelAmountShareAndShowsTotalAndWeekdayChart() {
        openAfterTrafficOnBothNetworks(WIFI_BUTTON, TYPE_WIFI, MOBILE_BUTTON, TYPE_MOBILE, 3 * MB / 2, null);

        // With 1.5 MB units, Alpha 4.5 MB and Beta 1.5 MB, 75% and 25% of 6 MB.
        assertEquals("Alpha 4.5 MB 75%; Beta 1.5 MB 25%; ", listed());
        assertEquals("6 MB", text(R.id.txtMobileusage));
        assertWeekdayChart(R.id.chartmobile, "Mob_", 6);

        // a day of bytes or of gigabytes is charted in MB too
        SnapshotScheduler.database().delete("usage", null, null);
        usage(10001, 0, "DATA", 512);
        click(MOBILE_BUTTON);
        // 512 bytes charts as 512/1048576 MB, a fraction kept rather than rounded to zero.
        assertWeekdayChart(R.id.chartmobile, "Mob_", 512f / MB);
        usage(10002, 0, "DATA", 2 * GB);
        click(MOBILE_BUTTON);
        // A 2 GB row must chart as 2048, not 2.
        assertWeekdayChart(R.id.chartmobile, "Mob_", 2048);
    }

    @Test
    public void wifiMenuListsTodaySevenDaysThirtyDaysAndChosenRangeWithTotalsAndOpensSettings() {
        checkMenu(WIFI_BUTTON, TYPE_WIFI, "WIFI", "DATA", R.id.txtwifiusage);
    }

    @Test
    public void mobileDataMenuListsTodaySevenDaysThirtyDaysAndChosenRangeWithTotalsAndOpensSettings() {
        checkMenu(MOBILE_BUTTON, TYPE_MOBILE, "DATA", "WIFI", R.id.txtMobileusage);
    }

    @Test
    public void snapshotsCountTrafficMadeBetweenThemForTodayUnderTheNetworkThatWasActive() {
        install("com.alpha", 10001, "Alpha");
        // Alpha's counters total 1 MB before any snapshot has been taken.
        ShadowUidTrafficStats.set(10001, 768 * KB, 256 * KB);
        network(TYPE_WIFI);
        click(MOBILE_BUTTON);
        // The first snapshot was taken on Wi-Fi, so the mobile screen shows nothing.
        assertEquals("nothing found", listed());
        assertEquals("0 B", text(R.id.txtMobileusage));

        ShadowUidTrafficStats.set(10001, 2 * MB, MB);
        network(TYPE_MOBILE);
        click(MOBILE_BUTTON);
        // Counters grew from 1 MB to 3 MB while mobile was active: 2 MB.
        assertEquals("Alpha 2 MB 100%; ", listed());

        ShadowUidTrafficStats.set(10001, 2 * MB + 256 * KB, MB + 256 * KB);
        network(TYPE_WIFI);
        click(WIFI_BUTTON);
        // Wi-Fi now holds the first snapshot's 1 MB plus 3.5 - 3 = 0.5 MB growth: 1.5 MB.
        assertEquals("Alpha 1.5 MB 100%; ", listed());
        assertEquals("1.5 MB", text(R.id.txtwifiusage));

        click(MOBILE_BUTTON);
        // The mobile figure is unchanged by the later Wi-Fi snapshot.
        assertEquals("Alpha 2 MB 100%; ", listed());
    }

    /**
     * Alpha (3 units) and Beta (1 unit) use the second screen's network today; Beta (1 unit) and
     * Delta also use the first one's; Gamma uses none. Beta's uid is named by a shared user.
     */
    private void openAfterTrafficOnBothNetworks(int firstButton, int firstType, int secondButton,
                                                int secondType, long unit, Drawable alphaIcon) {
        install("com.alpha", 10001, "Alpha");
        install("com.beta", 10002, "Beta");
        install("com.gamma", 10003, "Gamma");
        install("com.delta", 10004, "Delta");
        // Beta's uid resolves to a shared-user name, yet its row must still be labelled Beta.
        shadowOf(activity.getPackageManager()).setNameForUid(10002, "shared.beta:10002");
        if (alphaIcon != null) {
            shadowOf(activity.getPackageManager()).setApplicationIcon("com.alpha", alphaIcon);
        }
        // Seeds weekday bars 1 to 7 for both charts: Wi-Fi keys have no prefix, mobile keys start
        // with Mob_.
        SharedPreferences.Editor weekdays = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        for (int i = 0; i < 7; i++) {
            weekdays.putString(WEEKDAYS[i] + "_traffic_Data", String.valueOf(i + 1));
            weekdays.putString("Mob_" + WEEKDAYS[i] + "_traffic_Data", String.valueOf(i + 1));
        }
        weekdays.commit();
        ShadowUidTrafficStats.set(10002, unit, 0);
        ShadowUidTrafficStats.set(10003, 0, 0);
        ShadowUidTrafficStats.set(10004, 2 * unit, 2 * unit);
        // The network is set before clicking because the snapshot credits growth to whichever
        // network is active when it is taken.
        network(firstType);
        click(firstButton);
        // Alpha reaches 3 units from zero; Beta goes from 1 to 2 units, so only 1 unit is new.
        ShadowUidTrafficStats.set(10001, 2 * unit, unit);
        ShadowUidTrafficStats.set(10002, unit, unit);
        network(secondType);
        click(secondButton);
    }

    private void assertWeekdayChart(int chartId, String keyPrefix, float today) {
        // DAY_OF_WEEK is 1 for Sunday, so today's index matches WEEKDAYS.
        int index = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        float[] expected = {1, 2, 3, 4, 5, 6, 7};
        // Only today's bar changes; the other six keep the seeded values.
        expected[index] = today;
        ChartSet bars = ((BarChartView) activity.findViewById(chartId)).getData().get(0);
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], bars.getValue(i), 0.000001f);
        }
        // Today's figure is also written back under its weekday key.
        assertEquals(today, Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(keyPrefix + WEEKDAYS[index] + "_traffic_Data", null)), 0.000001f);
    }

    /**
     * Today Alpha uses 1 MB through the snapshot; Beta used 2 MB 3 days ago (and 16 MB on the other
     * network), Gamma 4 MB 20 days ago, Alpha 32 MB 40 days ago, and a removed app 1 MB 3 days ago.
     */
    private void checkMenu(int button, int type, String network, String otherNetwork, int totalId) {
        install("com.alpha", 10001, "Alpha");
        install("com.beta", 10002, "Beta");
        install("com.gamma", 10003, "Gamma");
        // 512 KB received plus 512 KB sent gives Alpha 1 MB today through the first snapshot.
        ShadowUidTrafficStats.set(10001, 512 * KB, 512 * KB);
        usage(10002, 3, network, 2 * MB);
        usage(10002, 3, otherNetwork, 16 * MB);
        usage(10003, 20, network, 4 * MB);
        usage(10001, 40, network, 32 * MB);
        // Uid 10099 belongs to no installed package.
        usage(10099, 3, network, MB);
        network(type);
        click(button);

        menu(R.id.menu_7day);
        // Rows give Alpha 1 and Beta 2 MB; shares are of the listed 3 MB, truncated to 33% and
        // 66%. The 4 MB total also counts the removed app's 1 MB, and the 16 MB on the other
        // network is never counted.
        assertEquals("Alpha 1 MB 33%; Beta 2 MB 66%; ", listed());
        assertEquals("4 MB", text(totalId));
        menu(R.id.menu_30day);
        // Rows total 7 MB: 1/7 → 14%, 2/7 → 28%, 4/7 → 57%; the total adds the removed app's 1 MB
        // for 8 MB, and the 40-day row stays out.
        assertEquals("Alpha 1 MB 14%; Beta 2 MB 28%; Gamma 4 MB 57%; ", listed());
        assertEquals("8 MB", text(totalId));
        menu(R.id.menu_today);
        assertEquals("Alpha 1 MB 100%; ", listed());
        assertEquals("1 MB", text(totalId));

        menu(R.id.menu_customday);
        Dialog range = ShadowDialog.getLatestDialog();
        pick(range, R.id.startbtn, 20);
        pick(range, R.id.endbtn, 3);
        range.findViewById(R.id.btnconfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // From 20 to 3 days ago: Beta 2 and Gamma 4 MB give 33% and 66%; the total adds the
        // removed app's 1 MB for 7; today's Alpha is outside the range.
        assertEquals("Beta 2 MB 33%; Gamma 4 MB 66%; ", listed());
        assertEquals("7 MB", text(totalId));

        menu(R.id.menu_setting);
        assertEquals(NetworkStatActivtiy.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private void install(String packageName, int uid, String label) {
        // A non-localized label lets the label resolve without resources; the uid links the
        // package to the counters and usage rows.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks a connected network of the given type as active, which decides where the next
        // snapshot's growth goes.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void usage(int uid, int daysAgo, String network, long bytes) {
        // The day is stored as yyyy/MM/dd text in the default locale, the same form the range
        // dialog uses.
        SnapshotScheduler.database().execSQL("INSERT INTO usage (uid, day, network, bytes) VALUES (?, ?, ?, ?)",
                new Object[]{uid, new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(day(daysAgo).getTime()),
                        network, bytes});
    }

    private static Calendar day(int daysAgo) {
        Calendar day = Calendar.getInstance();
        // Keeps the current time of day and only moves the date back.
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return day;
    }

    private static void pick(Dialog range, int buttonId, int daysAgo) {
        range.findViewById(buttonId).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = day(daysAgo);
        // Calendar.MONTH is zero-based, as DatePickerDialog expects.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int button) {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Map<String, View> rows() {
        ListView list = activity.findViewById(R.id.lstAppsTraffic);
        Map<String, View> rows = new TreeMap<>();
        // With no adapter set, the map stays empty.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows are keyed by label in a TreeMap, so listed() is alphabetical whatever the
            // adapter's order.
            rows.put(((TextView) row.findViewById(R.id.txtAppName)).getText().toString(), row);
        }
        return rows;
    }

    /** The rows shown, by label: amount and share bar; or "nothing found". */
    private String listed() {
        if (activity.findViewById(R.id.layoutNothingFound).getVisibility() == View.VISIBLE) {
            return "nothing found";
        }
        StringBuilder listed = new StringBuilder(
                activity.findViewById(R.id.lstAppsTraffic).getVisibility() == View.VISIBLE ? "" : "(hidden) ");
        for (Map.Entry<String, View> row : rows().entrySet()) {
            listed.append(row.getKey()).append(' ')
                    .append(((TextView) row.getValue().findViewById(R.id.txtTraffic)).getText()).append(' ')
                    .append(((ProgressBar) row.getValue().findViewById(R.id.progress)).getProgress()).append("%; ");
        }
        return listed.toString();
    }
}
