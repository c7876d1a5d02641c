/*
 * Shows the call history for one phone number passed in the starting intent, with the contact name
 * in the header when given and the number otherwise. A background task posts readCallLog to the
 * main thread. That method walks the whole system call log newest first and keeps rows whose
 * number equals the requested one. For each match it adds an entry to the shared callLogList and
 * adds outgoing or incoming seconds into whole-minute labels. When the task ends it closes the
 * progress dialog and refreshes the list, and if nothing matched it swaps the list for the
 * empty-state layout.
 */
package com.elneren.calldatatracker.CallLogs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elneren.calldatatracker.R;
import com.elneren.calldatatracker.classes.ReportingException;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class CallDetails extends AppCompatActivity {
    TextView numberText, outgoingText, incomingText;
    ListView callListView;
    LinearLayout emptyLayout;
    /**
     * Public and static, so the list is reachable without this instance, and each onCreate
     * replaces it with a new, empty list that the adapter then wraps.
     */
    public static ArrayList<CallLogEntry> callLogList;
    private ArrayAdapter<CallLogEntry> adapter;
    String number, name;
    /**
     * Running totals in seconds over all matching calls of each direction; they start at zero per
     * activity and are only ever added to.
     */
    Long incomingDuration = 0L, outgoingDuration = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_details);

        getSupportActionBar().setTitle("Call history");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        numberText = (TextView) findViewById(R.id.txtvwnumber);
        callListView = (ListView) findViewById(R.id.numberlist);
        outgoingText = (TextView) findViewById(R.id.txtOUTGOINGCall);
        incomingText = (TextView) findViewById(R.id.txtIncomingCall);
        emptyLayout = (LinearLayout) findViewById(R.id.layoutNothingFound);

        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        // The number arrives under the "data" extra and the optional display name under "name".
        number = intent.getStringExtra("data");
        if (name == null) {
            numberText.setText(number);
        } else {
            numberText.setText(name);
        }

        // The list and adapter must exist before loadCallLogs, since readCallLog appends to this
        // very list and the adapter displays it.
        callLogList = new ArrayList<>();
        adapter = new CallLogAdapter(this, callLogList);

        callListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        loadCallLogs();
    }

    private String formatDuration(long durationInMilliseconds) {

        // Splits milliseconds into seconds, minutes and hours, each taken modulo its unit, so
        // hours wrap at 24 and no field is zero-padded. For example 3725000 ms gives 5 s, 2 min
        // and 1 h and returns "1:2:5", while 65000 ms has no hours and returns "1:5".
        int seconds = (int) (durationInMilliseconds / 1000) % 60,
                minutes = (int) (durationInMilliseconds / (1000 * 60) % 60),
                hours = (int) (durationInMilliseconds / (1000 * 60 * 60) % 24);
        return hours < 1 ? minutes + ":" + seconds : hours + ":" + minutes + ":" + seconds;
    }

    private void loadCallLogs() {
        new LoadCallLogsTask().execute();
    }

    private class LoadCallLogsTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The dialog is skipped when the activity is already closing, and onPostExecute
                // then finds it null and dismisses nothing.
                if (!isFinishing()) {
                    progressDialog = ProgressDialog.show(CallDetails.this,
                            "Reading Call Logs...",
                            "Please wait...",
                            true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The read runs inside a Runnable on the main thread, so readCallLog's changes to the
            // list and the duration TextViews happen there and not on the worker thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    readCallLog();

                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            adapter.notifyDataSetChanged();

            try {
                // Only the empty case changes visibility, and a non-empty result leaves the
                // layout's default visibility in place.
                if (callLogList.isEmpty()) {
                    callListView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    private void readCallLog() {

        String strOrder = android.provider.CallLog.Calls.DATE + " DESC";
        Uri callUri = Uri.parse("content://call_log/calls");
        Cursor managedCursor = getContentResolver().query(callUri, null, null, null, strOrder);

        if (managedCursor != null) {
            try {
                while (managedCursor.moveToNext()) {
                    String name = managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                    String phNumber = managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.NUMBER));
                    // The call log stores duration in seconds, so it is multiplied by 1000 below
                    // because formatDuration expects milliseconds.
                    long durationSeconds = managedCursor.getLong(managedCursor.getColumnIndex(CallLog.Calls.DURATION));
                    int callType = managedCursor.getInt(managedCursor.getColumnIndex(CallLog.Calls.TYPE));

                    String callDuration = formatDuration(durationSeconds * 1000);
                    // Matching is an exact, case-insensitive string compare. The same number
                    // stored in another form, for example with and without a country prefix, is
                    // not matched. A row with no number matches nothing.
                    if (phNumber != null && phNumber.equalsIgnoreCase(number)) {


                        // The missed type and any type not matched below are labelled "Missed
                        // Call" and add nothing to the totals.
                        String dir = "Missed Call";
                        switch (callType) {
                            case CallLog.Calls.OUTGOING_TYPE:
                                dir = "Outing Call";
                                if (durationSeconds != 0) {

                                    outgoingDuration = outgoingDuration + durationSeconds;
                                }
                                // Minutes are recomputed from the whole running total after each
                                // match and truncated, so 90 outgoing seconds show "1 min", and
                                // the label holds the full total once the loop ends.
                                long outgoingMin = TimeUnit.SECONDS.toMinutes(outgoingDuration);

                                outgoingText.setText(outgoingMin + " min");
                                break;
                            case CallLog.Calls.INCOMING_TYPE:
                                dir = "Incoming Call";

                                if (durationSeconds != 0) {

                                    incomingDuration = incomingDuration + durationSeconds;
                                }
                                long incomingMin = TimeUnit.SECONDS.toMinutes(incomingDuration);

                                incomingText.setText(incomingMin + " min");

                                break;

                            case CallLog.Calls.MISSED_TYPE:

                                dir = "Missed Call";
                                break;

                        }

                        CallLogEntry callLogEntry = new CallLogEntry(dir, phNumber, callDuration, dir);
                        callLogList.add(callLogEntry);


                    }

                }

            } catch (ReportingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed whether the loop finishes or throws, and a failure partway
                // through keeps the entries added so far.
                managedCursor.close();
            }

        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
