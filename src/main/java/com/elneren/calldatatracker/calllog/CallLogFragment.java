/*
 * Shows the device call log as a list, with outgoing minutes, incoming minutes and a row count,
 * for all calls, today, the last 7 days, the last 30 days or a date range the user picks. Each
 * range has a load method that clears the shared callLogs list, resets the figures through
 * resetRange, queries the call log provider newest first, turns each row into a CallLogEntry and
 * adds up talk seconds by call type. Each range also has an AsyncTask: onPreExecute shows a
 * progress dialog, doInBackground posts the load to the main thread, and onPostExecute dismisses
 * the dialog, refreshes the adapter and shows the empty layout when nothing matched. The custom
 * range passes its two dates from the picker dialog to loadSelectedRange through preferences.
 */
package com.elneren.calldatatracker.calllog;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elneren.calldatatracker.CallLogs.CallDetails;
import com.elneren.calldatatracker.CallLogs.CallLogAdapter;
import com.elneren.calldatatracker.CallLogs.CallLogDbHelper;
import com.elneren.calldatatracker.CallLogs.CallLogEntry;
import com.elneren.calldatatracker.MainActivity;
import com.elneren.calldatatracker.R;
import com.elneren.calldatatracker.classes.App;
import com.elneren.calldatatracker.classes.PrefsHelper;
import com.elneren.calldatatracker.classes.ReportingException;
import com.elneren.calldatatracker.classes.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Every load writes to the list and text views found in onCreateView, so no load may start before
 * the view exists.
 */
public class CallLogFragment extends Fragment {
    /**
     * Request code sent with the READ_CALL_LOG request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CALL_LOG = 1 ;
    private ListView listView ;
    TextView outgoingCallsView, incomingCallsView, totalCallsView;
    /**
     * Recreated in onCreateView and handed to the adapter there, so the loads must clear and fill
     * this same instance rather than assign a new list, or the adapter would keep showing the old
     * one.
     */
    public static ArrayList<CallLogEntry> callLogs;
    /**
     * Running talk totals in seconds, one outgoing and one incoming total per range. Each load
     * adds only to its own pair, and resetRange zeroes all ten before any load begins.
     */
    Long allOutgoingSeconds=0L, allIncomingSeconds=0L;
    Long todayOutgoingSeconds=0L, todayIncomingSeconds=0L;
    Long selectedOutgoingSeconds=0L, selectedIncomingSeconds=0L;
    Long last7OutgoingSeconds=0L, last7IncomingSeconds=0L;
    Long last30OutgoingSeconds=0L, last30IncomingSeconds=0L;
    LinearLayout emptyView;
    SQLiteDatabase database;
    private PrefsHelper preferences;
    boolean initialized=false;
    /**
     * Shared by all five loaders: set in onPreExecute, then dismissed and set to null in
     * onPostExecute or onDetach, whichever runs first.
     */
    ProgressDialog progressDialog;
    private ArrayAdapter<CallLogEntry> adapter;
    private DatePickerDialog startDatePicker ;
    /**
     * Shared by both picker listeners and rebuilt on each button click with yyyy/MM/dd, the same
     * pattern loadSelectedRange uses to parse the saved dates back.
     */
    private SimpleDateFormat dateFormat;
    private DatePickerDialog endDatePicker ;
    /**
     * defaultDate comes from Utils.currentDate in onActivityCreated and is the text both picker
     * buttons start with. startDate is set when the range is confirmed.
     */
    String startDate, defaultDate;

    /**
     * Reads every call-log row, with no selection, and feeds the all-time totals. Without
     * permission, the list stays cleared and both figures stay at the "0 min" that resetRange
     * wrote. Any exception is printed, and the rows added before it stay in the list.
     */
    private void loadAllCalls(){
        try{
            callLogs.clear();
            resetRange();
            if (hasCallLogPermission()){
                // A null projection returns every column. DATE descending puts the newest call
                // first in the list.
                Cursor cursor = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, android.provider.CallLog.Calls.DATE + " Desc");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID));
                        String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                        String nm = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL));
                        String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                        long startTimeinMillis = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
                        long durationSeconds = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
                        int callType = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));

                        // formatDuration expects milliseconds, so the provider's seconds are
                        // scaled by 1000 first. For example, 125 s becomes 125000 ms and then
                        // "2:5".
                        String duration = formatDuration(durationSeconds * 1000);
                        String strstartTimeinMillis = formatDate(startTimeinMillis);
                        // Display fallback: with no cached name the name becomes the label, and
                        // with no number label the label becomes the raw number. A row that has
                        // only a number therefore shows that number as both.
                        String getLabel = (String) ((nm == null) ? number : nm);
                        String getName = (String) ((name == null) ? getLabel : name);
                        CallLogEntry callLogEntry = new CallLogEntry(getName, getLabel, duration, strstartTimeinMillis);
                        callLogs.add(callLogEntry);

                        // Rows of any other type are still listed and counted in the total below,
                        // but they add no minutes.
                        if (callType==CallLog.Calls.OUTGOING_TYPE){
                            if (durationSeconds!=0)
                                allOutgoingSeconds += durationSeconds;
                            // toMinutes truncates, so 119 s shows as "1 min". The text is
                            // rewritten on every matching row, and after the loop it holds the
                            // whole range's total.
                            long minutes = TimeUnit.SECONDS.toMinutes(allOutgoingSeconds);
                            outgoingCallsView.setText(minutes +" min");
                        }
                        if (callType==CallLog.Calls.INCOMING_TYPE){
                            if (durationSeconds!=0)
                                allIncomingSeconds += durationSeconds;
                            long minutes = TimeUnit.SECONDS.toMinutes(allIncomingSeconds);
                            incomingCallsView.setText(minutes +" min");

                        }
                    }
                    // The count covers every row the query returned, whatever its call type, so it
                    // can exceed the calls behind the two minute figures.
                    totalCallsView.setText(""+cursor.getCount());
                    cursor.close();
                }

            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Starts a load afresh: every minute total and figure back at zero and the list shown again,
     * so each range shows only its own calls and the empty layout only when it has none.
     */
    private void resetRange(){
        allOutgoingSeconds=allIncomingSeconds=todayOutgoingSeconds=todayIncomingSeconds=0L;
        selectedOutgoingSeconds=selectedIncomingSeconds=last7OutgoingSeconds=last7IncomingSeconds=0L;
        last30OutgoingSeconds=last30IncomingSeconds=0L;
        outgoingCallsView.setText("0 min");
        incomingCallsView.setText("0 min");
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private boolean hasCallLogPermission(){
        return (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALL_LOG)==PackageManager.PERMISSION_GRANTED);
    }

    private void requestCallLogPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),Manifest.permission.READ_CALL_LOG)) {
            ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.READ_CALL_LOG},MY_PERMISSIONS_REQUEST_READ_CALL_LOG);
        }else{
            ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.READ_CALL_LOG},MY_PERMISSIONS_REQUEST_READ_CALL_LOG);
        }
    }

    /**
     * Same row handling as loadAllCalls, limited to calls dated from the start of today and
     * feeding the today totals.
     */
    private void loadTodayCalls(){
        try{
            callLogs.clear();
            resetRange();
            if (hasCallLogPermission()){
                // The same provider table that CallLog.Calls.CONTENT_URI names in loadAllCalls.
                Uri callUri = Uri.parse("content://call_log/calls");
                String today = Utils.nowTimestamp();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                // SimpleDateFormat.parse reads only the leading text that fits the pattern. If the
                // timestamp begins with a yyyy/MM/dd date, the result is local midnight of that
                // day, and anything after the date is ignored.
                Date date = formatter.parse(today);
                long timeOfQueryStart = date.getTime();
                // Only a lower bound is set, so any call dated at or after that midnight matches.
                String selectionClause = CallLog.Calls.DATE+ ">= ?";
                String[] selectionArgs = {String.valueOf(timeOfQueryStart)};
                String sortOrder = CallLog.Calls.DATE + " DESC";
                Cursor cursor = getActivity().getContentResolver().query(callUri, null,
                        selectionClause, selectionArgs, sortOrder);
                if (cursor != null) {

                    // Logs the matched row count at error level under the tag "Cursor count". The
                    // same log appears in the other ranged loads.
                    Log.e("Cursor count", "" + cursor.getCount());
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID));
                        String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                        String nm = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL));
                        String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                        long startTimeinMillis = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
                        long durationSeconds = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
                        int callType = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                        String duration = formatDuration(durationSeconds * 1000);
                        String strstartTimeinMillis = formatDate(startTimeinMillis);
                        String getLabel = (String) ((nm == null) ? number : nm);
                        String getName = (String) ((name == null) ? getLabel : name);
                        CallLogEntry callLogEntry = new CallLogEntry(getName, getLabel, duration, strstartTimeinMillis);
                        callLogs.add(callLogEntry);

                        // The zero-duration guard is combined into the type test here. The totals
                        // come out the same as in loadAllCalls, because adding zero changes
                        // nothing.
                        if (callType==CallLog.Calls.OUTGOING_TYPE && durationSeconds!=0){
                            todayOutgoingSeconds += durationSeconds;
                            long minutes = TimeUnit.SECONDS.toMinutes(todayOutgoingSeconds);
                            outgoingCallsView.setText(minutes +" min");
                        }
                        if (callType==CallLog.Calls.INCOMING_TYPE && durationSeconds!=0){
                            todayIncomingSeconds += durationSeconds;
                            long minutes = TimeUnit.SECONDS.toMinutes(todayIncomingSeconds);
                            incomingCallsView.setText(minutes +" min");
                        }
                    }
                    totalCallsView.setText(""+cursor.getCount());
                    cursor.close();

                }

            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Loads calls from midnight of the day that Utils.weekAgoTimestamp names up to the present
     * moment, into the 7-day totals.
     */
    private void load7DayCalls(){
        try
        {
            callLogs.clear();
            resetRange();
            Uri callUri = Uri.parse("content://call_log/calls");
            Calendar cal = Calendar.getInstance();
            String endDate = Utils.nowTimestamp();
            String startDate = Utils.weekAgoTimestamp();
            Log.e("dates", endDate+"\n"+startDate);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            // Parsed like the today start, so the lower bound is midnight at the start of that day
            // and not the same time of day a week back.
            Date startd = formatter.parse(startDate);
            long start = startd.getTime();
            // The query's upper bound is the current instant taken here. Calls placed after this
            // line fall outside the result.
            long end = System.currentTimeMillis();
            Date endd = formatter.parse(endDate);
            long stop = endd.getTime();
            // BETWEEN is inclusive, so a call stamped exactly at the start midnight or exactly at
            // the current instant is included.
            String selectionClause =  android.provider.CallLog.Calls.DATE + " BETWEEN ? AND ?";
            String[] selectionArgs = { String.valueOf(start), String.valueOf(end) };
            String sortOrder = android.provider.CallLog.Calls.DATE + " DESC";
            Cursor cursor = getActivity().getContentResolver().query(callUri, null,
                    selectionClause, selectionArgs, sortOrder);
            if (cursor != null) {
                Log.e("Cursor count", "" + cursor.getCount());
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID));
                    String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                    String nm = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL));
                    String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                    long startTimeinMillis = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
                    long durationSeconds = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
                    int callType = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                    String duration = formatDuration(durationSeconds * 1000);
                    String strstartTimeinMillis = formatDate(startTimeinMillis);
                    String getLabel = (String) ((nm == null) ? number : nm);
                    String getName = (String) ((name == null) ? getLabel : name);
                    CallLogEntry callLogEntry = new CallLogEntry(getName, getLabel, duration, strstartTimeinMillis);
                    callLogs.add(callLogEntry);

                    if (callType==CallLog.Calls.OUTGOING_TYPE && durationSeconds!=0){
                        last7OutgoingSeconds += durationSeconds;
                        long minutes = TimeUnit.SECONDS.toMinutes(last7OutgoingSeconds);
                        outgoingCallsView.setText(minutes +" min");
                    }
                    if (callType==CallLog.Calls.INCOMING_TYPE && durationSeconds!=0){
                        last7IncomingSeconds += durationSeconds;
                        long minutes = TimeUnit.SECONDS.toMinutes(last7IncomingSeconds);
                        incomingCallsView.setText(minutes +" min");
                    }
                }
                totalCallsView.setText(""+cursor.getCount());
                cursor.close();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds without zero padding. For example,
     * 3725000 ms gives seconds 3725 % 60 = 5, minutes 62 % 60 = 2 and hours 1, so "1:2:5". Hours
     * are taken modulo 24, so a 25-hour duration prints as "1:0:0".
     */
    private String formatDuration(long duration){
        int seconds = (int) (duration / 1000) % 60;
        int minutes = (int) ((duration / (1000*60)) % 60);
        int hour = (int) ((duration / (1000*60*60)) % 24);
        String time_string = null;
        // Under an hour the hour part is dropped: 65000 ms prints as "1:5", not "0:1:5".
        if (hour<1)
            time_string = minutes+":"+ seconds;
        else
            time_string = hour+":"+minutes+":"+seconds;

        return time_string;
    }
    /**
     * Same pattern as load7DayCalls, with the start taken from Utils.monthAgoTimestamp and the
     * work skipped entirely when call-log permission is missing.
     */
    private void load30DayCalls(){
        try
        {
            callLogs.clear();
            resetRange();
            String endDate;
            String startDate;
            if (hasCallLogPermission()){
                endDate = Utils.nowTimestamp();
                startDate = Utils.monthAgoTimestamp();
                String duration=null;
                Uri callUri = Uri.parse("content://call_log/calls");
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                Date startd = formatter.parse(startDate);
                long start = startd.getTime();
                // As in the 7-day load, the upper bound is the current instant and not the parsed
                // end date.
                long end = System.currentTimeMillis();
                Date endd = formatter.parse(endDate);
                long stop = endd.getTime();
                String selectionClause =  android.provider.CallLog.Calls.DATE + " BETWEEN ? AND ?";
                String[] selectionArgs = { String.valueOf(start), String.valueOf(end) };
                String sortOrder = android.provider.CallLog.Calls.DATE + " DESC";
                Cursor cursor = getActivity().getContentResolver().query(callUri, null,
                        selectionClause, selectionArgs, sortOrder);
                if (cursor != null) {
                    Log.e("Cursor count", "" + cursor.getCount());
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID));
                        String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                        String nm = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL));
                        String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                        long startTimeinMillis = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
                        long durationSeconds = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
                        int callType = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));

                        duration = formatDuration(durationSeconds * 1000);
                        String strstartTimeinMillis = formatDate(startTimeinMillis);
                        String getLabel = (String) ((nm == null) ? number : nm);
                        String getName = (String) ((name == null) ? getLabel : name);
                        CallLogEntry callLogEntry = new CallLogEntry(getName, getLabel, duration, strstartTimeinMillis);
                        callLogs.add(callLogEntry);

                        if (callType==CallLog.Calls.OUTGOING_TYPE && durationSeconds!=0){
                            last30OutgoingSeconds += durationSeconds;
                            long minutes = TimeUnit.SECONDS.toMinutes(last30OutgoingSeconds);
                            outgoingCallsView.setText(minutes +" min");
                        }
                        if (callType==CallLog.Calls.INCOMING_TYPE && durationSeconds!=0){
                            last30IncomingSeconds += durationSeconds;
                            long minutes = TimeUnit.SECONDS.toMinutes(last30IncomingSeconds);
                            incomingCallsView.setText(minutes +" min");
                        }
                    }
                    totalCallsView.setText(""+cursor.getCount());
                    cursor.close();
                }
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Formats with the default locale's date-and-time format, so the text stored in each
     * CallLogEntry changes with the device language.
     */
    private String formatDate(long strstartTimeinMillis){
        Date dt = new Date(strstartTimeinMillis);
        return DateFormat.getDateTimeInstance().format(dt);
    }
    /**
     * Opens a dialog with start and end buttons. Each button opens a date picker that writes its
     * choice back as yyyy/MM/dd text. Confirm saves both texts to preferences and starts
     * SelectedRangeLoader, and cancel only closes the dialog.
     */
    public void showCustomDatePicker() {

        final AppCompatDialog dialog = new AppCompatDialog(getActivity(), R.style.MyDialogTheme);
        dialog.setContentView(R.layout.custom_date_picker);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();
        final Button startbtn = (Button) dialog.findViewById(R.id.startbtn);
        final Button endbtn = (Button) dialog.findViewById(R.id.endbtn);
        final Button confirm = (Button) dialog.findViewById(R.id.btnconfirm);
        final Button cancel = (Button) dialog.findViewById(R.id.btncancel);
        // Both ends start at the current date, so confirming without picking anything selects
        // today alone.
        startbtn.setText(defaultDate);
        endbtn.setText(defaultDate);
        startbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                 dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                 Calendar newCalendar = Calendar.getInstance();
                 // The picker always opens on today's date, not on the date already shown on the
                 // button.
                 startDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // DatePicker and Calendar both count months from zero, so monthOfYear
                        // passes through unchanged. The time of day left in newDate is dropped by
                        // the date-only format.
                        newDate.set(year, monthOfYear, dayOfMonth);
                        startbtn.setText(dateFormat.format(newDate.getTime()));
                    }

                },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                startDatePicker.show();
            }
        });
        endbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                Calendar newCalendar = Calendar.getInstance();
                 endDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        endbtn.setText(dateFormat.format(newDate.getTime()));
                    }

                },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                endDatePicker.show();
            }
        });

        // Dates are saved as shown, without checking their order. If start falls after end,
        // BETWEEN gets a lower bound above its upper bound and matches no rows, so the empty
        // layout appears.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startDate = startbtn.getText().toString();
                String endDate = endbtn.getText().toString();
                // These keys must match the ones loadSelectedRange reads, character for character,
                // including case.
                preferences.saveString(getActivity(), "User_Selected_Call_start_Date", startDate);
                preferences.saveString(getActivity(), "User_Selected_Call_End_Date", endDate);
                // A new task each time, because an AsyncTask instance can be executed only once.
                // The saves above run first, on this same thread.
                SelectedRangeLoader loader = new SelectedRangeLoader();
                loader.execute();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Reads the confirmed range back from preferences, where both keys default to "". An empty or
     * unparsable date throws ParseException, which the catch prints, leaving the list empty and
     * the figures at zero.
     */
    private void loadSelectedRange(){
        try
        {
            callLogs.clear();
            resetRange();

            if (hasCallLogPermission()){
                // Reads preferences through App.context, while showCustomDatePicker wrote them
                // through getActivity().
                String endDate = preferences.loadString(App.context, "User_Selected_Call_End_Date", "");
                String startDate = preferences.loadString(App.context, "User_Selected_Call_start_Date", "");
                long startTimeinMillis=0;
                long durationSeconds=0;
                String duration=null;
                Uri callUri = Uri.parse("content://call_log/calls");
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                Date startd = formatter.parse(startDate);
                long start = startd.getTime();
                Date endd = formatter.parse(endDate);
                Calendar dayAfterEnd = Calendar.getInstance();
                dayAfterEnd.setTime(endd);
                // Calendar.add carries past month and year ends. For example, an end date on the
                // last day of a month yields the first of the next month, and stop is the
                // millisecond before that.
                dayAfterEnd.add(Calendar.DAY_OF_MONTH, 1);
                long stop = dayAfterEnd.getTimeInMillis() - 1;
                String selectionClause =  android.provider.CallLog.Calls.DATE + " BETWEEN ? AND ?";
                // BETWEEN is inclusive on both ends. stop is the last millisecond of the end
                // date, so calls on the end date match too.
                String[] selectionArgs = { String.valueOf(start), String.valueOf(stop) };
                String sortOrder = android.provider.CallLog.Calls.DATE + " DESC";
                // A single selected day is the range from its start to its end.
                Cursor cursor = getActivity().getContentResolver().query(callUri, null,
                        selectionClause, selectionArgs, sortOrder);
                // From here the row handling matches the other loads, adding into the selected
                // totals.
                if (cursor != null) {
                    Log.e("Cursor count", "" + cursor.getCount());
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID));
                        String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                        String nm = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL));
                        String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                        startTimeinMillis = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
                        durationSeconds = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
                        int callType = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                        duration = formatDuration(durationSeconds * 1000);
                        String strstartTimeinMillis = formatDate(startTimeinMillis);
                        String getLabel = (String) ((nm == null) ? number : nm);
                        String getName = (String) ((name == null) ? getLabel : name);
                        CallLogEntry callLogEntry = new CallLogEntry(getName, getLabel, duration, strstartTimeinMillis);
                        callLogs.add(callLogEntry);

                        if (callType==CallLog.Calls.OUTGOING_TYPE && durationSeconds!=0){
                            selectedOutgoingSeconds += durationSeconds;
                            long minutes = TimeUnit.SECONDS.toMinutes(selectedOutgoingSeconds);
                            outgoingCallsView.setText(minutes +" min");
                        }
                        if (callType==CallLog.Calls.INCOMING_TYPE && durationSeconds!=0){
                            selectedIncomingSeconds += durationSeconds;
                            long minutes = TimeUnit.SECONDS.toMinutes(selectedIncomingSeconds);
                            incomingCallsView.setText(minutes +" min");
                        }
                    }
                    totalCallsView.setText(""+cursor.getCount());
                    cursor.close();
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        database = new CallLogDbHelper(getActivity(), "callusage", null, 1).getWritableDatabase();
        preferences = new PrefsHelper() ;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Caches every view the loads write to, and binds the adapter to a freshly created
        // callLogs list.
        View root = inflater.inflate(R.layout.fragment_call, container, false);
        listView = (ListView)root.findViewById(R.id.allloglist);
        outgoingCallsView = (TextView)root.findViewById(R.id.txtOUTGOINGCall);
        incomingCallsView = (TextView)root.findViewById(R.id.txtIncomingCall);
        totalCallsView = (TextView)root.findViewById(R.id.txtTotalCalls);
        emptyView = (LinearLayout) root.findViewById(R.id.layoutNothingFound);
        // Hidden at first. Only an onPostExecute that finds the list empty shows it, and
        // resetRange hides it again at the start of the next load.
        emptyView.setVisibility(View.GONE);
        callLogs = new ArrayList<>();
        adapter = new CallLogAdapter(getActivity(),callLogs);
        listView.setAdapter(adapter);
        // The list is still empty here, and the loaders refresh it when they finish.
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position indexes callLogs directly, which holds because the list has
                // no header rows.
                String data = callLogs.get(i).getData();
                String name = callLogs.get(i).getName();
                Intent intent = new Intent(getActivity(), CallDetails.class);
                intent.putExtra("name", name);
                intent.putExtra("data", data);
                startActivity(intent);
            }
        });

        return root;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
                case MY_PERMISSIONS_REQUEST_READ_CALL_LOG: {
                    // The length check keeps an empty result array from being indexed.
                    if ((grantResults.length > 0) && (grantResults[0]==PackageManager.PERMISSION_GRANTED)) {
                        Log.e("value", "Permission Granted, Now you can use local drive .");
                    } else {
                        Log.e("value", "Permission Denied, You cannot use local drive .");
                    }
                }
            break;
        }
    }






    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.call_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_today:
                TodayLoader loader1 = new TodayLoader();
                loader1.execute();
                break;

            case R.id.menu_7day:
                Last7DaysLoader l7Loader = new Last7DaysLoader();
                l7Loader.execute();
                break;

            case R.id.menu_30day:
                Last30DaysLoader ldLoader = new Last30DaysLoader();
                ldLoader.execute();
                break;

            case R.id.menu_customday:
                showCustomDatePicker();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true ;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity)getActivity()).setActionBarTitle("Call log data");
        defaultDate = Utils.currentDate();
        // Below Android M, permissions are granted at install, so the all-calls load starts
        // without a runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (hasCallLogPermission()){
                AllCallsLoader allCallsLoader = new AllCallsLoader();
                allCallsLoader.execute();
                // Runs right after execute, before any rows exist. The list fills when the
                // loader's onPostExecute notifies again.
                adapter.notifyDataSetChanged();
            } else{
                requestCallLogPermission();
            }
        } else
        {
            AllCallsLoader allCallsLoader = new AllCallsLoader();
            allCallsLoader.execute();
            adapter.notifyDataSetChanged();
        }

    }



    @Override
    public void onDetach() {
        super.onDetach();
        // The dialog goes with the screen, and with the reference dropped, a task that finishes
        // later skips dismiss.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog=null;
        // Closes the database opened in onCreate. A later onCreate opens a new one.
        database.close();
    }

    /**
     * One of five loaders that differ only in the load method they post. onPreExecute and
     * onPostExecute both run on the main thread, so the progressDialog field is touched from one
     * thread only.
     */
    private class Last30DaysLoader extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                // The dialog is skipped when the activity is finishing. A detached fragment's null
                // activity throws here, and the catch swallows it, so no dialog appears.
                if (!getActivity().isFinishing()) {
                    progressDialog = ProgressDialog.show(getActivity(), "Reading Call Logs...", "Please wait...", true);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        /**
         * Runs on the worker thread, but the load writes views, so it is handed to the main
         * thread. The query therefore also runs there, and the runnable is queued before
         * onPostExecute is posted.
         */
        protected Void runLoader(Void... args) {
            try{
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        load30DayCalls();
                    }
                });
            }catch (ReportingException ex) {
                ex.printStackTrace();
            }catch (Exception ex){
                ex.printStackTrace();
            }
            return null;
        }

        /**
         * Called from onPostExecute. super.onPostExecute is AsyncTask's empty default, so the work
         * is the dismissal and refresh below.
         */
        protected void showResult(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = null;
            adapter.notifyDataSetChanged();
            try{
                // Only the empty case changes visibility here, because resetRange already made the
                // list visible and hid the empty layout.
                if (callLogs.isEmpty()){
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runLoader(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showResult(result);
        }



    }

    /**
     * Started from the 7-day menu item. The posted load covers the days since
     * Utils.weekAgoTimestamp up to now.
     */
    private class Last7DaysLoader extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                if (!getActivity().isFinishing()) {
                    progressDialog = ProgressDialog.show(getActivity(), "Reading Call Logs...", "Please wait...", true);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        protected Void runLoader(Void... args) {
            try{
                // getActivity() is read on the worker thread. If the fragment has detached by
                // then, the resulting exception is caught and nothing loads.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        load7DayCalls();
                    }
                });
            }catch (ReportingException ex) {
                ex.printStackTrace();
            }catch (Exception ex){
                ex.printStackTrace();
            }
            return null;
        }

        protected void showResult(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = null;
            // Must follow the load, because the adapter only reads callLogs when notified.
            adapter.notifyDataSetChanged();
            try{
                if (callLogs.isEmpty()){
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runLoader(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showResult(result);
        }



    }

    /**
     * Started from the today menu item, and it posts loadTodayCalls, which is bounded only below
     * by midnight.
     */
    private class TodayLoader extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                if (!getActivity().isFinishing()) {
                    progressDialog = ProgressDialog.show(getActivity(), "Reading Call Logs...", "Please wait...", true);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        protected Void runLoader(Void... args) {
            try{
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadTodayCalls();
                    }
                });
            }catch (ReportingException ex) {
                ex.printStackTrace();
            }catch (Exception ex){
                ex.printStackTrace();
            }
            return null;
        }

        protected void showResult(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = null;
            // The refresh picks up whatever rows the load added, or an empty list if it failed
            // early.
            adapter.notifyDataSetChanged();
            try{
                if (callLogs.isEmpty()){
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runLoader(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showResult(result);
        }



    }

    /**
     * Started only from onActivityCreated, so the unfiltered log is what the screen shows first.
     */
    private class AllCallsLoader extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                if (!getActivity().isFinishing()) {
                    progressDialog = ProgressDialog.show(getActivity(), "Reading Call Logs...", "Please wait...", true);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        protected Void runLoader(Void... args) {
            try{
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Feeds the all-time totals, which no menu item reloads afterwards.
                        loadAllCalls();
                    }
                });
            }catch (ReportingException ex) {
                ex.printStackTrace();
            }catch (Exception ex){
                ex.printStackTrace();
            }
            return null;
        }

        protected void showResult(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = null;
            adapter.notifyDataSetChanged();
            try{
                if (callLogs.isEmpty()){
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runLoader(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showResult(result);
        }



    }

    /**
     * Started only from the picker's confirm button, after both dates have been saved for
     * loadSelectedRange to read.
     */
    private class SelectedRangeLoader extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                if (!getActivity().isFinishing()) {
                    progressDialog = ProgressDialog.show(getActivity(), "Reading Call Logs...", "Please wait...", true);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        protected Void runLoader(Void... args) {
            try{
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the range saved by the most recent confirm, because preferences
                        // hold one start and one end at a time.
                        loadSelectedRange();
                    }
                });
            }catch (ReportingException ex) {
                ex.printStackTrace();
            }catch (Exception ex){
                ex.printStackTrace();
            }
            return null;
        }

        protected void showResult(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = null;
            adapter.notifyDataSetChanged();
            try{
                if (callLogs.isEmpty()){
                    listView.setVisibility(View.GONE);
                    // A reversed or unparsable range lands here too, since both leave callLogs
                    // empty.
                    emptyView.setVisibility(View.VISIBLE);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The returned null is passed to onPostExecute, and showResult ignores it.
            return runLoader(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showResult(result);
        }



    }

}
