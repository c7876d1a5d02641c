/*
 * Tests the interface stats content provider at URI and the code around it. UPDATE broadcasts fold
 * system byte readings into stored counters, RESET broadcasts zero one row, and CronScheduler sets
 * alarms from cron strings. The list and editor activities show and change rows. Static helpers
 * read or write one column of a row chosen by InterfaceName through the content resolver, create
 * real loopback traffic, and filter the broadcasts and alarms Robolectric recorded. AlertTest
 * imports these helpers and constants.
 */
package com.elneren.calldatatracker.networkstatdata;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elneren.calldatatracker.Activities.NetworkStatActivtiy;
import com.elneren.calldatatracker.MainActivity;
import com.elneren.calldatatracker.R;
import com.elneren.calldatatracker.networkstatdata.backend.Bootstrapper;
import com.elneren.calldatatracker.networkstatdata.backend.Resetter;
import com.elneren.calldatatracker.networkstatdata.backend.scheduler.CronScheduler;
import com.elneren.calldatatracker.networkstatdata.ui.InterfaceStatsEditor;
import com.elneren.calldatatracker.networkstatdata.util.CronParser;
import com.elneren.calldatatracker.networkstatdata.widget.DataPicker;
import com.elneren.calldatatracker.networkstatdata.widget.cronpicker.CronPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The Set Data Limit screens and their backend: list, counter update, editor and bootstrapping. */
@RunWith(RobolectricTestRunner.class)
public class DataLimitTest {
    /**
     * The directory URI. insert() returns an item URI, the directory URI with a row id appended.
     */
    static final Uri URI = Uri.parse("content://com.elneren.calldatatracker.interfacestats/interfacestats");
    /**
     * The broadcast actions the tests send and look up. They must match the app's action strings
     * exactly.
     */
    static final String UPDATE = "com.antivirus.networkstat.ACTION_UPDATE_COUNTERS";
    static final String RESET = "com.antivirus.networkstat.ACTION_RESET_COUNTERSS";
    /**
     * The fields are seconds, minutes, hours, day of month, month, day of week and year, so this
     * fires at midnight on the 1st of every month.
     */
    static final String MONTHLY = "0 0 0 1 * ? *";

    final Context context = RuntimeEnvironment.getApplication();
    final ContentResolver resolver = context.getContentResolver();

    @Before
    public void setUp() {
        // Runs AsyncTask work inline on the calling thread, so its results are in place once
        // idle() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Bootstrapper keeps static state for the whole JVM. Resetting the flag and the listener
        // lets each test bootstrap again and register a fresh preference listener.
        ReflectionHelpers.setStaticField(Bootstrapper.class, "initialized", new AtomicBoolean(false));
        ReflectionHelpers.setStaticField(Bootstrapper.class, "preferenceListener", null);
    }

    @Test
    public void wifiSettingsItemListsInterfacesWithIconLabelUsageOfLimitAndLastReset() throws Exception {
        // Traffic comes first so lo's counters are not zero and the usage figures below mean
        // something.
        traffic(300_000);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wifi action followed by the settings menu item must start an activity. The list
        // screen is built from that same intent.
        main.findViewById(R.id.action_wifi).performClick();
        idle();
        shadowOf(main).clickMenuItem(R.id.menu_setting);
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(NetworkStatActivtiy.class, next).setup().get();
        idle();
        // Opening the list sends UPDATE, which fills in the lo row.
        assertFalse(sent(UPDATE).isEmpty());
        long used = value("lo", "BytesReceived") + value("lo", "BytesSent");
        set("lo", "BytesTransmissionLimit", used * 4);
        idle();

        ListView listView = list.findViewById(R.id.networkstatlist);
        View row = listView.getAdapter().getView(position(listView, "lo"), null, listView);
        ImageView icon = row.findViewById(R.id.interfaceList_Item_image_interfaceType);
        // lo gets the phone icon. The counter reads "used / limit (percent)", and the last reset
        // is shown as date plus time in the device formats.
        assertEquals(R.mipmap.nwstatphone, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("lo", text(row, R.id.interfaceList_Item_interfaceAlias));
        assertEquals(Formatter.formatFileSize(list, used) + " / "
                + Formatter.formatFileSize(list, used * 4) + " (25%)", text(row, R.id.interfaceList_Item_counter));
        Date lastReset = new Date(value("lo", "LastReset"));
        assertEquals(DateFormat.getDateFormat(list).format(lastReset) + " " + DateFormat.getTimeFormat(list).format(lastReset),
                text(row, R.id.interfaceList_Item_lastReset_value));
    }

    @Test
    public void updateCountersInsertsInterfaceAddsGrowthAndCountsReadingBelowBaselineWhole() throws Exception {
        // The first update for a new interface stores the system reading both as the baseline and
        // as the counter, so received equals baseline.
        context.sendBroadcast(new Intent(UPDATE));
        idle();
        long received = value("lo", "BytesReceived");
        long baseline = value("lo", "BytesReceivedSystem");
        assertEquals(baseline, received);

        traffic(300_000);
        context.sendBroadcast(new Intent(UPDATE));
        idle();
        long reading = value("lo", "BytesReceivedSystem");
        // Loopback bytes are counted on the receive side as well, so the growth is at least the
        // 300,000 bytes sent.
        assertTrue(reading - baseline >= 300_000);
        // The counter grows by reading minus baseline. For example, baseline 1,000 and reading
        // 301,500 add 300,500.
        assertEquals(received + reading - baseline, value("lo", "BytesReceived"));

        // Baselines of Long.MAX_VALUE / 2 make the next real readings lower, as after a reboot.
        // Each whole new reading is then added instead of a negative difference.
        long sent = value("lo", "BytesSent");
        set("lo", "BytesReceivedSystem", Long.MAX_VALUE / 2);
        set("lo", "BytesSentSystem", Long.MAX_VALUE / 2);
        context.sendBroadcast(new Intent(UPDATE));
        idle();
        // The stored system value is now the fresh reading, which is exactly what was added to
        // each counter.
        assertEquals(received + reading - baseline + value("lo", "BytesReceivedSystem"), value("lo", "BytesReceived"));
        assertEquals(sent + value("lo", "BytesSentSystem"), value("lo", "BytesSent"));
    }

    @Test
    public void editorFromRowTapOrContextMenuShowsCountersSetsLimitResetsOnlyItsRowAndSchedulesAutoReset() throws Exception {
        traffic(300_000);
        Activity list = Robolectric.buildActivity(NetworkStatActivtiy.class).setup().get();
        idle();
        // rmnet9 starts with 9 received bytes. It is a second row that resetting lo must leave
        // untouched.
        insert("rmnet9", null);
        ListView listView = list.findViewById(R.id.networkstatlist);
        int position = position(listView, "lo");
        // Tapping the row and picking Edit from its context menu must start equal ACTION_EDIT
        // intents. The editor is built from that intent, whose data names lo's row.
        listView.performItemClick(null, position, listView.getItemIdAtPosition(position));
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        pickFromContextMenu(listView, position, 0);
        assertTrue(edit.filterEquals(shadowOf(list).getNextStartedActivity()));
        InterfaceStatsEditor editor = Robolectric.buildActivity(InterfaceStatsEditor.class, edit).setup().get();
        long received = value("lo", "BytesReceived"), sent = value("lo", "BytesSent");
        assertEquals(Formatter.formatFileSize(editor, received), text(editor, R.id.editor_data_received));
        assertEquals(Formatter.formatFileSize(editor, sent), text(editor, R.id.editor_data_sent));
        assertEquals(Formatter.formatFileSize(editor, received + sent), text(editor, R.id.editor_data_total));
        // With no limit stored, the limit shows as ∞, and with no cron, no reset is scheduled.
        assertEquals("∞", text(editor, R.id.editor_transmission_limit));
        assertEquals("No reset scheduled", text(editor, R.id.editor_auto_reset_next));

        set("lo", "NotificationLevel", 2);
        // Level 2 and notificationoff "true" are set beforehand to show that saving a limit clears
        // both.
        prefs().edit().putString("notificationoff", "true").commit();
        editor.findViewById(R.id.editor_button_set_transmission_limit).performClick();
        // The dialog's view is a DataPicker whose first child is the number field. The entered 500
        // is taken as MB: 500 << 20 = 524,288,000 bytes.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((DataPicker) shadowOf(dialog).getView()).getChildAt(0)).setText("500");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(500L << 20, value("lo", "BytesTransmissionLimit"));
        assertEquals(0, value("lo", "NotificationLevel"));
        assertEquals(Formatter.formatFileSize(editor, 500L << 20), text(editor, R.id.editor_transmission_limit));
        assertEquals("false", prefs().getString("notificationoff", null));

        // A reset from the context menu and a confirmed reset in the editor each broadcast RESET
        // for the same item URI, hence two intents. notificationoff is set again in between to
        // show that the editor's reset turns alerts back on.
        pickFromContextMenu(listView, position(listView, "lo"), 1);
        prefs().edit().putString("notificationoff", "true").commit();
        editor.findViewById(R.id.editor_button_reset_counters).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("false", prefs().getString("notificationoff", null));
        List<Intent> resets = sent(RESET);
        assertEquals(2, resets.size());
        assertEquals(edit.getData(), resets.get(0).getData());
        Intent reset = resets.get(1);
        assertEquals(edit.getData(), reset.getData());
        // Delivering one RESET by hand zeroes lo's counters but keeps rmnet9's 9 bytes. A RESET
        // carrying the directory URI is refused with IllegalArgumentException.
        new Resetter().onReceive(context, reset);
        assertEquals(0, value("lo", "BytesReceived") + value("lo", "BytesSent"));
        assertEquals(9, value("rmnet9", "BytesReceived"));
        assertThrows(IllegalArgumentException.class, () -> new Resetter().onReceive(context, Resetter.createResetIntent(URI)));

        CronPicker picker = (CronPicker) editor.findViewById(R.id.editor_auto_reset_cron_picker);
        // Child 3 of the picker selects monthly. The row gets MONTHLY and a RESET alarm for
        // midnight on the 1st of next month, and the editor shows that time as the next reset.
        picker.getChildAt(3).performClick();
        idle();
        assertEquals(MONTHLY, string("lo", "ResetCronExpression"));
        Calendar next = midnight();
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        assertEquals(next.getTimeInMillis(), alarm(RESET, edit.getData()).triggerAtTime);
        assertEquals(editor.getString(R.string.editor_next_auto_reset_scheduled, DateFormat.getDateFormat(editor).format(next.getTime()),
                DateFormat.getTimeFormat(editor).format(next.getTime())), text(editor, R.id.editor_auto_reset_next));
        // Child 0 clears the stored expression and cancels that row's RESET alarm.
        picker.getChildAt(0).performClick();
        assertNull(string("lo", "ResetCronExpression"));
        assertNull(alarm(RESET, edit.getData()));
    }

    @Test
    public void bootResetsOverdueRowSchedulesResetsAndUpdatesAndFollowsPreferenceChanges() {
        // Both rows reset daily at midnight. rmnet8's last update was two days ago, so a midnight
        // passed unseen and only rmnet8 is reset at boot.
        Uri overdue = insert("rmnet8", "0 0 0 * * ? *"), due = insert("rmnet9", "0 0 0 * * ? *");
        set("rmnet8", "LastUpdate", System.currentTimeMillis() - 2 * 24 * 3600_000L);
        set("rmnet9", "NotificationLevel", 2);
        // Notification id 1 and rmnet9's level 2 are set up so the threshold change below can be
        // seen to clear them.
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        notifications.notify(1, new Notification.Builder(context).setSmallIcon(R.mipmap.app_icon).build());

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        List<Intent> resets = sent(RESET);
        assertEquals(1, resets.size());
        assertEquals(overdue, resets.get(0).getData());
        Calendar tomorrow = midnight();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Both rows get their next reset alarm at tomorrow's midnight, and the update alarm
        // repeats every 60,000 ms by default.
        assertEquals(tomorrow.getTimeInMillis(), alarm(RESET, overdue).triggerAtTime);
        assertEquals(tomorrow.getTimeInMillis(), alarm(RESET, due).triggerAtTime);
        assertEquals(60_000, alarm(UPDATE, null).interval);

        // Writing update_interval reschedules the update alarm, which shows the preference
        // listener is active after boot.
        prefs().edit().putLong("update_interval", 120_000).commit();
        idle();
        assertEquals(120_000, alarm(UPDATE, null).interval);
        // Changing usage_threshold_high cancels notification id 1 and sets rmnet9's level back to
        // 0.
        prefs().edit().putInt("usage_threshold_high", 95).commit();
        idle();
        assertNull(shadowOf(notifications).getNotification(1));
        assertEquals(0, value("rmnet9", "NotificationLevel"));
    }

    @Test
    public void providerItemUriNarrowsUpdateToItsRowAndHasItemType() {
        // Both rows have BytesReceived 9, so the selection alone would match both. The item URI
        // narrows the update to the first row, and the call returns 1.
        Uri first = insert("rmnet8", null);
        insert("rmnet9", null);
        ContentValues values = new ContentValues();
        values.put("BytesSent", 3);
        assertEquals(1, resolver.update(first, values, "BytesReceived > 0", null));
        assertEquals(3, value("rmnet8", "BytesSent"));
        assertEquals(0, value("rmnet9", "BytesSent"));
        // An item URI reports the item MIME type, and the directory URI reports the dir type.
        assertEquals("vnd.android.cursor.item/interfacestats", resolver.getType(first));
        assertEquals("vnd.android.cursor.dir/interfacestats", resolver.getType(URI));
    }

    @Test
    public void badCronExpressionIsRefusedAndSchedulesNoAlarm() {
        // Day of month 32 is out of range, so parsing throws ParseException.
        assertThrows(ParseException.class, () -> new CronParser("0 0 0 32 * ? *"));
        // A string that is not a cron expression, such as "daily", ends with no alarm and no
        // exception reaching the caller.
        CronScheduler.schedule(context, Resetter.createResetIntent(Uri.withAppendedPath(URI, "1")), "daily");
        assertTrue(shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }

    /** Sends bytes from one socket to another over 127.0.0.1, so the loopback counters grow. */
    static void traffic(int bytes) throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // Port 0 asks for any free port, and a backlog of 1 is enough for the single client.
        try (ServerSocket server = new ServerSocket(0, 1, loopback);
             Socket client = new Socket(loopback, server.getLocalPort());
             Socket peer = server.accept()) {
            // A separate thread drains the data while the write runs, so a large write does not
            // stall on full socket buffers. join() makes sure every byte has crossed loopback
            // before the sockets close.
            Thread reader = new Thread(() -> {
                try {
                    peer.getInputStream().readNBytes(bytes);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            reader.start();
            client.getOutputStream().write(new byte[bytes]);
            reader.join();
        }
    }

    /** Long-presses the row and picks an item of its context menu: 0 Edit, 1 Reset counters. */
    static void pickFromContextMenu(ListView listView, int position, int item) {
        // populateItems() lays out the rows so that getChildAt(position) returns the row's view.
        // Position must be among the laid-out children.
        shadowOf(listView).populateItems();
        listView.getChildAt(position).performLongClick();
        idle();
        // Robolectric shows the context menu as an AlertDialog, so the item is clicked through the
        // dialog's shadow.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    static void idle() {
        // Runs everything queued on the main looper, such as delivered broadcasts and posted UI
        // work, so the effects of a broadcast or click are visible afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Queries just one column of the row with that name and fails the test if there is no such
     * row. The caller must close the cursor, as value() and string() do.
     */
    static Cursor row(String name, String column) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(URI, new String[]{column}, "InterfaceName = ?", new String[]{name}, null);
        assertTrue(name, cursor.moveToFirst());
        return cursor;
    }

    static long value(String name, String column) {
        try (Cursor cursor = row(name, column)) {
            return cursor.getLong(0);
        }
    }

    static String string(String name, String column) {
        try (Cursor cursor = row(name, column)) {
            return cursor.getString(0);
        }
    }

    /**
     * Updates every row with that InterfaceName. If no row matches, nothing changes and no failure
     * is raised.
     */
    static void set(String name, String column, long value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        RuntimeEnvironment.getApplication().getContentResolver()
                .update(URI, values, "InterfaceName = ?", new String[]{name});
    }

    /**
     * Each inserted row starts with 9 received bytes, so resets and narrowed updates can be told
     * apart. A null cron means no auto-reset. Returns the new row's item URI.
     */
    Uri insert(String name, String cron) {
        ContentValues values = new ContentValues();
        values.put("InterfaceName", name);
        values.put("InterfaceAlias", name);
        values.put("BytesReceived", 9);
        values.put("ResetCronExpression", cron);
        return resolver.insert(URI, values);
    }

    /**
     * Keeps, in their order, the broadcasts the application has sent that carry this action.
     */
    List<Intent> sent(String action) {
        List<Intent> intents = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) intents.add(intent);
        }
        return intents;
    }

    /**
     * Returns the first scheduled alarm whose pending intent has this action and, when data is
     * non-null, equal data. Returns null if there is none.
     */
    ScheduledAlarm alarm(String action, Uri data) {
        for (ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (action.equals(intent.getAction()) && (data == null || data.equals(intent.getData()))) return alarm;
        }
        return null;
    }

    /**
     * Today at 00:00:00.000 in the default time zone. Expected cron alarm times are computed from
     * it.
     */
    static Calendar midnight() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Reads each adapter item's cursor and compares its column 1 with the name. Fails if no row
     * matches.
     */
    static int position(ListView listView, String name) {
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (name.equals(((Cursor) listView.getAdapter().getItem(i)).getString(1))) return i;
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * Both overloads return a String, so assertEquals against a String literal compares text
     * values.
     */
    static CharSequence text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static CharSequence text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
