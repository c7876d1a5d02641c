/*
 * Tests MainActivity's call log screen and CallDetails against an in-memory calls table registered
 * under the call_log authority, the one CallLog.Calls.CONTENT_URI names. fillLog lays out eight
 * calls at fixed distances from today. The screen() and rows() helpers read the figures, the
 * visible layout and each row back as compact strings. Each test can then compare whole results
 * for all calls, today, 7 and 30 days, a custom range, a denied permission, an empty log and one
 * number's history.
 */
package com.elneren.calldatatracker.calllog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elneren.calldatatracker.CallLogs.CallDetails;
import com.elneren.calldatatracker.MainActivity;
import com.elneren.calldatatracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

    /** The device's call log: an in-memory calls table answering the query as sent. */
    public static class CallLogProvider extends ContentProvider {
        /**
         * Created in onCreate and shared by every provider method, so inserts and deletes from
         * tests are seen by the app's next query.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each test starts with an empty log.
            db = SQLiteDatabase.create(null);
            // Column names are the values of the CallLog.Calls constants, so the app's projection,
            // selection and sort order run unchanged.
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, name TEXT, numberlabel TEXT,"
                    + " number TEXT, date INTEGER, duration INTEGER, type INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored and the app's projection, selection, arguments and order go
            // straight to SQLite, so any call-log uri reads this one table.
            return db.query("calls", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The uri is ignored and the row goes into the one table; the same uri is returned
            // instead of a row uri.
            db.insert("calls", null, values);
            return uri;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // A null selection deletes every row, which is how a test empties the log.
            return db.delete("calls", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            // Returns no MIME type for any uri.
            return null;
        }
    }

    /**
     * The framework's call type codes, stored as-is in the type column.
     */
    private static final int IN = CallLog.Calls.INCOMING_TYPE, OUT = CallLog.Calls.OUTGOING_TYPE,
            MISSED = CallLog.Calls.MISSED_TYPE;
    /**
     * Held so tests can insert and delete rows directly after the screen is open.
     */
    private CallLogProvider log;

    @Before
    public void setUp() {
        // AsyncTasks run inline by default; openDetails swaps in its own executor when it needs a
        // worker thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Granted by default; the permission test denies it again before opening the screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        // Registers the provider for the call_log authority and runs its onCreate.
        log = Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
    }

    /** Calls of each type: one today, three 3 days ago, two 20 days ago and two 60 days ago. */
    private void fillLog() {
        long startOfToday = day(0, 0);
        // Halfway between midnight and now is always earlier today and never in the future, even
        // just after midnight.
        call(startOfToday + (System.currentTimeMillis() - startOfToday) / 2, "Alice", null, "555-0001", IN, 150);
        // The three calls 3 days ago are an hour apart, so newest-first order is fixed: missed at
        // 12, outgoing at 11, incoming at 10.
        call(day(3, 12), null, null, "555-0002", MISSED, 0);
        call(day(3, 11), "Alice", null, "555-0001", OUT, 200);
        call(day(3, 10), null, "Work", "555-0003", IN, 90);
        // 3725 s is 1 h 2 min 5 s, the one call long enough to show hours.
        call(day(20, 12), "Bob", "Office", "555-0004", OUT, 3725);
        call(day(20, 11), "Alice", null, "555-0001", IN, 100);
        call(day(60, 12), null, null, "555-0005", OUT, 600);
        call(day(60, 11), "Carol", null, "555-0006", IN, 300);
    }

    @Test
    public void allCallsListEachCallByNameElseLabelElseNumberWithMinutesByTypeAndTheCount() {
        fillLog();
        Activity main = openCallLog();

        // Outgoing 200 + 3725 + 600 = 4525 s, shown as 75 min; incoming 150 + 90 + 100 + 300 = 640
        // s, shown as 10 min, so minutes are truncated. The missed call counts among the 8 calls
        // but in neither figure.
        assertEquals("75 min out, 10 min in, 8 calls, list", screen(main));
        // Each row shows the cached name if present, else the label ("Work"), else the number.
        // Durations are m:s, or h:m:s for an hour or more, unpadded: 150 s → 2:30, 0 → 0:0, 3725 →
        // 1:2:5. Rows run newest first.
        assertEquals(" Alice 2:30 mins| 555-0002 0:0 mins| Alice 3:20 mins| Work 1:30 mins|"
                + " Bob 1:2:5 mins| Alice 1:40 mins| 555-0005 10:0 mins| Carol 5:0 mins|", rows(main));
    }

    @Test
    public void withoutCallLogPermissionTheScreenAsksForIt() {
        // Denied after setUp granted it; the log is still filled, so an empty list proves the
        // screen did not read it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CALL_LOG);
        fillLog();
        Activity main = openCallLog();

        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        assertEquals(Manifest.permission.READ_CALL_LOG,
                String.join(",", ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        // The list stays empty because no query was made without the permission.
        assertEquals(0, ((ListView) main.findViewById(R.id.allloglist)).getAdapter().getCount());
    }

    @Test
    public void menuRangesListOnlyTheirCallsWithOnlyTheirMinutesEveryTimeTheyArePicked() {
        fillLog();
        Activity main = openCallLog();

        // today has no outgoing call: the all-calls figure must not stay
        pick(main, R.id.menu_today);
        // Only today's 150 s incoming call: 2 min in, and outgoing resets to 0.
        assertEquals("0 min out, 2 min in, 1 calls, list", screen(main));
        assertEquals(" Alice 2:30 mins|", rows(main));

        // Picking the same range twice checks that figures and rows are replaced, not added to.
        for (int time = 0; time < 2; time++) {
            pick(main, R.id.menu_7day);
            // Seven days keeps today and 3 days ago: out 200 s → 3 min, in 150 + 90 = 240 s → 4
            // min, and 4 calls including the missed one.
            assertEquals("3 min out, 4 min in, 4 calls, list", screen(main));
            assertEquals(" Alice 2:30 mins| 555-0002 0:0 mins| Alice 3:20 mins| Work 1:30 mins|", rows(main));
        }

        pick(main, R.id.menu_30day);
        // Thirty days adds the 20-day calls: out 200 + 3725 = 3925 s → 65 min, in 150 + 90 + 100 =
        // 340 s → 5 min, 6 calls; the 60-day calls stay out.
        assertEquals("65 min out, 5 min in, 6 calls, list", screen(main));
        assertEquals(" Alice 2:30 mins| 555-0002 0:0 mins| Alice 3:20 mins| Work 1:30 mins|"
                + " Bob 1:2:5 mins| Alice 1:40 mins|", rows(main));
    }

    @Test
    public void customRangeDialogPicksSavesAndListsTheRangeWithItsEndDayAndASingleDayListsOnlyThatDay() {
        fillLog();
        Activity main = openCallLog();

        Dialog dialog = openCustomRange(main);
        // The dialog opens with both buttons showing today in yyyy/MM/dd.
        assertEquals(date(0), ((Button) dialog.findViewById(R.id.startbtn)).getText().toString());
        assertEquals(date(0), ((Button) dialog.findViewById(R.id.endbtn)).getText().toString());
        confirmRange(dialog, 20, 3);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The chosen days are saved in default preferences in the same text form the buttons show.
        assertEquals(date(20), prefs.getString("User_Selected_Call_start_Date", null));
        assertEquals(date(3), prefs.getString("User_Selected_Call_End_Date", null));
        // From 20 to 3 days ago with the end day included whole: out 3925 s → 65 min, in 90 + 100
        // = 190 s → 3 min, 5 calls, and today's call is left out.
        assertEquals("65 min out, 3 min in, 5 calls, list", screen(main));
        assertEquals(" 555-0002 0:0 mins| Alice 3:20 mins| Work 1:30 mins| Bob 1:2:5 mins| Alice 1:40 mins|",
                rows(main));

        // A range starting and ending on the same day lists only that day: out 200 s → 3 min, in
        // 90 s → 1 min.
        confirmRange(openCustomRange(main), 3, 3);
        assertEquals("3 min out, 1 min in, 3 calls, list", screen(main));
        assertEquals(" 555-0002 0:0 mins| Alice 3:20 mins| Work 1:30 mins|", rows(main));
    }

    @Test
    public void emptyLogShowsNothingFoundForEveryRangeAndAListAgainOnceARangeHasCalls() {
        // Opened with no rows at all, so every figure is zero.
        Activity main = openCallLog();
        String nothing = "0 min out, 0 min in, 0 calls, nothing found";
        assertEquals(nothing, screen(main));
        for (int range : new int[]{R.id.menu_today, R.id.menu_7day, R.id.menu_30day}) {
            pick(main, range);
            assertEquals(nothing, screen(main));
        }
        // A custom range over an empty log also shows nothing found.
        confirmRange(openCustomRange(main), 10, 1);
        assertEquals(nothing, screen(main));

        // Calls are added after the screen is open; picking a range queries again, and the list
        // replaces the nothing-found layout.
        fillLog();
        pick(main, R.id.menu_today);
        assertEquals("0 min out, 2 min in, 1 calls, list", screen(main));
        assertEquals(" Alice 2:30 mins|", rows(main));
    }

    @Test
    public void tappingACallOpensItsNumbersHistoryWithMinutesOrNothingFound() throws InterruptedException {
        fillLog();
        Activity main = openCallLog();
        ListView calls = main.findViewById(R.id.allloglist);
        // Row 0 is the newest call, Alice's call today.
        calls.performItemClick(calls.getAdapter().getView(0, null, calls), 0, 0);

        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(CallDetails.class.getName(), details.getComponent().getClassName());
        // The row's cached name and number travel as the name and data extras.
        assertEquals("Alice", details.getStringExtra("name"));
        assertEquals("555-0001", details.getStringExtra("data"));
        Activity history = openDetails(details);
        // Alice's number has three calls: 150 s in, 200 s out and 100 s in. Out 200 s → 3 min, in
        // 250 s → 4 min.
        assertEquals(3, ((ListView) history.findViewById(R.id.numberlist)).getAdapter().getCount());
        assertEquals("3 min", text(history, R.id.txtOUTGOINGCall));
        assertEquals("4 min", text(history, R.id.txtIncomingCall));
        assertEquals(View.GONE, history.findViewById(R.id.layoutNothingFound).getVisibility());

        // Emptying the log and reopening with the same intent shows the nothing-found layout in
        // place of the list.
        log.delete(CallLog.Calls.CONTENT_URI, null, null);
        history = openDetails(details);
        assertEquals(View.GONE, history.findViewById(R.id.numberlist).getVisibility());
        assertEquals(View.VISIBLE, history.findViewById(R.id.layoutNothingFound).getVisibility());
    }

    /**
     * Writes one call through the provider under the CallLog.Calls column names; a null name or
     * label is stored as SQL NULL.
     */
    private void call(long date, String name, String label, String number, int type, long seconds) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.CACHED_NAME, name);
        values.put(CallLog.Calls.CACHED_NUMBER_LABEL, label);
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, seconds);
        values.put(CallLog.Calls.TYPE, type);
        log.insert(CallLog.Calls.CONTENT_URI, values);
    }

    /**
     * Returns local midnight-based time: the given number of days back at the given hour, with
     * minutes, seconds and milliseconds zero. Adding to DAY_OF_MONTH rolls over month and year
     * boundaries.
     */
    private static Calendar calendar(int daysAgo, int hour) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // set(...) leaves milliseconds untouched, hence the separate reset below.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), hour, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private static long day(int daysAgo, int hour) {
        return calendar(daysAgo, hour).getTimeInMillis();
    }

    /**
     * Formats a day as yyyy/MM/dd in the default locale, the form the range buttons and saved
     * preferences use.
     */
    private static String date(int daysAgo) {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(calendar(daysAgo, 0).getTime());
    }

    private static Activity openCallLog() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the first fragment load and show its query results before a test reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static Activity openDetails(Intent intent) throws InterruptedException {
        List<Runnable> tasks = new ArrayList<>();
        // Tasks are collected instead of run; this executor stays in force for the rest of the
        // test, and setUp resets it for the next one.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        Activity details = Robolectric.buildActivity(CallDetails.class, intent).setup().get();
        // as on a device, the task's background step runs on a worker thread once the screen is up
        for (Runnable task : tasks) {
            Thread worker = new Thread(task);
            worker.start();
            // Joining before idling means the background step has finished when the main looper
            // delivers its result.
            worker.join();
        }
        // Idling runs the post-execute step that fills the history screen.
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }

    private static void pick(Activity main, int menuItem) {
        // Selects by item id, then idles so the new range's query and display complete.
        shadowOf(main).clickMenuItem(menuItem);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog openCustomRange(Activity main) {
        pick(main, R.id.menu_customday);
        // The latest dialog is the custom range dialog the menu item just opened.
        return ShadowDialog.getLatestDialog();
    }

    /** Picks both days in their date pickers, as the user does, and confirms. */
    private static void confirmRange(Dialog dialog, int startDaysAgo, int endDaysAgo) {
        pickDate(dialog.findViewById(R.id.startbtn), startDaysAgo);
        pickDate(dialog.findViewById(R.id.endbtn), endDaysAgo);
        dialog.findViewById(R.id.btnconfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickDate(Button button, int daysAgo) {
        button.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = calendar(daysAgo, 0);
        // Calendar.MONTH is zero-based, as DatePickerDialog expects.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The button must show the picked day before the range is confirmed.
        assertEquals(date(daysAgo), button.getText().toString());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The figures and which of the list and the nothing-found layout is shown. */
    private static String screen(Activity main) {
        // Both flags are read, so both layouts shown or neither gives a string that matches no
        // expected value.
        boolean list = main.findViewById(R.id.allloglist).getVisibility() == View.VISIBLE;
        boolean nothing = main.findViewById(R.id.layoutNothingFound).getVisibility() == View.VISIBLE;
        return text(main, R.id.txtOUTGOINGCall) + " out, " + text(main, R.id.txtIncomingCall) + " in, "
                + text(main, R.id.txtTotalCalls) + " calls, " + (list ? "list" : "") + (nothing ? "nothing found" : "");
    }

    /** Each row's name and duration texts. */
    private static String rows(Activity main) {
        ListView list = main.findViewById(R.id.allloglist);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convert view makes the adapter build a fresh row for each position.
            View row = list.getAdapter().getView(i, null, list);
            // Name and duration texts are joined with no separator; the leading space in expected
            // rows comes from the name text.
            rows.append(((TextView) row.findViewById(R.id.nameTV)).getText())
                    .append(((TextView) row.findViewById(R.id.durationTV)).getText()).append('|');
        }
        return rows.toString();
    }
}
