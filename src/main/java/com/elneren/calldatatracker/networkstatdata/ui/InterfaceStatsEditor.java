/*
 * Edits one interface row, named by the URI in the launching intent. It shows received, sent and
 * total bytes, the limit and the next automatic reset, and it lets the user change the limit,
 * reset the counters or pick a reset schedule. Every screen refresh goes through updateStats,
 * which re-reads the row. That happens once in onCreate and again whenever the content observer
 * sees the row change; the observer is registered in onResume and removed in onPause. Changes are
 * written back through the content resolver against the same URI the observer watches. A schedule
 * change also hands a reset intent to CronScheduler, to schedule it or cancel it.
 */
package com.elneren.calldatatracker.networkstatdata.ui;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elneren.calldatatracker.R;
import com.elneren.calldatatracker.classes.PrefsHelper;
import com.elneren.calldatatracker.networkstatdata.backend.Resetter;
import com.elneren.calldatatracker.networkstatdata.backend.scheduler.CronScheduler;
import com.elneren.calldatatracker.networkstatdata.util.CronParser;
import com.elneren.calldatatracker.networkstatdata.util.ObjectUtil;
import com.elneren.calldatatracker.networkstatdata.widget.DataPicker;
import com.elneren.calldatatracker.networkstatdata.widget.TransmissionLimitDialog;
import com.elneren.calldatatracker.networkstatdata.widget.callback.ValueChangeListener;
import com.elneren.calldatatracker.networkstatdata.widget.cronpicker.CronPicker;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class InterfaceStatsEditor extends AppCompatActivity {

    private TextView dataReceivedView;
    private TextView dataSentView;
    private TextView dataTotalView;
    private TextView transmissionLimitView;
    private Button setTransmissionLimitButton;
    private Button resetCountersButton;
    private TextView autoResetNextView;
    private CronPicker cronPicker;
    private Context context;

    /**
     * The formats are static, so each onCreate replaces them with ones built from the newest
     * activity instance.
     */
    private static DateFormat dateFormat;
    private static DateFormat timeFormat;

    /**
     * Column order matters, because updateStats and onCreateDialog read values by index: 3 is
     * received, 4 is sent, 5 is the limit and 6 is the reset cron expression.
     */
    private static final String[] PROJECTION_COLUMNS = {
            "_id",
            "InterfaceName",
            "InterfaceAlias",
            "BytesReceived",
            "BytesSent",
            "BytesTransmissionLimit",
            "ResetCronExpression",
            "ShowInList",
            "LastUpdate",
    };


    /**
     * The Handler is created while the activity is constructed on the main thread, so onChange,
     * and the view updates in updateStats, run there.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            updateStats();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context=this;
        dateFormat = android.text.format.DateFormat.getDateFormat(this);
        timeFormat = android.text.format.DateFormat.getTimeFormat(this);

        setContentView(R.layout.interfacestats_editor);

        ActionBar actionBar =getSupportActionBar();

        // The home arrow is handled in onOptionsItemSelected, which finishes the activity.
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setTitle("Set Data Limit");

        dataReceivedView = (TextView) findViewById(R.id.editor_data_received);
        dataSentView = (TextView) findViewById(R.id.editor_data_sent);
        dataTotalView = (TextView) findViewById(R.id.editor_data_total);
        transmissionLimitView = (TextView) findViewById(R.id.editor_transmission_limit);
        setTransmissionLimitButton = (Button) findViewById(R.id.editor_button_set_transmission_limit);
        resetCountersButton = (Button) findViewById(R.id.editor_button_reset_counters);
        autoResetNextView = (TextView) findViewById(R.id.editor_auto_reset_next);
        cronPicker = (CronPicker) findViewById(R.id.editor_auto_reset_cron_picker);

        // All views must be looked up before this first fill, since updateStats writes into them.
        updateStats();

        setTransmissionLimitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showDialog builds the dialog through onCreateDialog on first use of an id and
                // reuses it after that.
                showDialog(DIALOG_SET_TRANSMISSION_LIMIT);
                // Sets the notificationoff preference back to "false", the opposite of what the
                // alert dialog's stop button stores; the reset button below does the same.
                new PrefsHelper().saveString(context,"notificationoff","false");
            }
        });

        resetCountersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DIALOG_RESET_COUNTERS);
                new PrefsHelper().saveString(context,"notificationoff","false");
            }
        });

        cronPicker.setOnValueChangedListener(new ValueChangeListener<String>() {
            @Override
            public void onValueChanged(String oldValue, String newValue) {
                // The new expression is stored on the row first. A null value is stored too, and
                // it takes the cancel branch below.
                ContentValues values = new ContentValues();
                values.put("ResetCronExpression", newValue);
                getContentResolver().update(getIntent().getData(), values, null, null);

                // Both the schedule call and the cancel call get an intent built the same way from
                // this row's URI.
                Intent resetIntent = Resetter.createResetIntent(getIntent().getData());
                if(newValue != null) {
                    CronScheduler.schedule(getApplicationContext(), resetIntent, newValue);
                } else {
                    CronScheduler.cancel(InterfaceStatsEditor.this, resetIntent);
                }
            }
        });
    }


    private void updateStats() {
        // The URI names a single row, so only the first result is read; the cursor is closed at
        // the end of the method.
        Cursor cursor = getContentResolver().query(getIntent().getData(), PROJECTION_COLUMNS, null, null, null);
        cursor.moveToFirst();

        long receivedBytes = cursor.getLong(3);
        long sentBytes = cursor.getLong(4);
        long transmissionLimit = cursor.getLong(5);
        String cronExpression = cursor.getString(6);

        dataReceivedView.setText(Formatter.formatFileSize(this, receivedBytes));
        dataSentView.setText(Formatter.formatFileSize(this, sentBytes));
        dataTotalView.setText(Formatter.formatFileSize(this, sentBytes + receivedBytes));
        // A limit of zero or less is shown as the infinity sign.
        if(transmissionLimit > 0) {
            transmissionLimitView.setText(Formatter.formatFileSize(this, transmissionLimit));
        } else {
            transmissionLimitView.setText(getString(R.string.infinity_sign));
        }

        if(cronExpression != null) {
            try {
                Date currentDate = new Date();
                // The next reset is computed relative to the current time on every refresh and
                // shown as the locale date and time.
                Date nextFireDate = new CronParser(cronExpression).nextExecution(currentDate);
                autoResetNextView.setText(getString(R.string.editor_next_auto_reset_scheduled, dateFormat.format(nextFireDate), timeFormat.format(nextFireDate)));
            } catch (ParseException e) {
                // Invalid expression: the next reset text is left unchanged.
            }
        } else {
            autoResetNextView.setText(getString(R.string.editor_next_auto_reset_not_scheduled));
        }

        // The stored expression is pushed into the picker only when it differs from what the
        // picker already holds, so a refresh with an unchanged value leaves the picker alone.
        if(!ObjectUtil.areEqual(cronPicker.getCronExpression(), cronExpression)) {
            cronPicker.setCronExpression(cronExpression);
        }

        cursor.close();

    }

    /**
     * These ids are passed to showDialog by the buttons and matched in onCreateDialog.
     */
    private static final int DIALOG_SET_TRANSMISSION_LIMIT = 1;
    private static final int DIALOG_RESET_COUNTERS = 2;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
            case DIALOG_SET_TRANSMISSION_LIMIT:
                // Because showDialog reuses the built dialog, this query and the limit it reads
                // run only the first time the dialog is opened.
                Cursor cursor = getContentResolver().query(getIntent().getData(), PROJECTION_COLUMNS, null, null, null);
                cursor.moveToFirst();

                long transmissionLimit = cursor.getLong(5);

                TransmissionLimitDialog transmissionLimitDialog;
                transmissionLimitDialog = new TransmissionLimitDialog(this,
                        transmissionLimit,
                        new DataPicker.OnDataPickedListener() {
                            @Override
                            public void onDataPicked(DataPicker dataPicker, long oldLimit, long transmissionLimit) {
                                ContentValues values = new ContentValues();
                                values.put("BytesTransmissionLimit", transmissionLimit);
                                values.put("NotificationLevel", 0);
                                getContentResolver().update(getIntent().getData(), values, null, null);
                            }
                        },
                        getString(R.string.editor_transmission_limit_info_text)
                );
                transmissionLimitDialog.setTitle(getString(R.string.editor_transmission_limit_dialog_title));
                // The Back key does not dismiss this dialog.
                transmissionLimitDialog.setCancelable(false);
                dialog = transmissionLimitDialog;
                cursor.close();
                break;
            case DIALOG_RESET_COUNTERS:
                // On OK, the reset for this row's URI is sent through Resetter with the
                // application context; Cancel only dismisses the dialog.
                dialog = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.editor_dialog_reset_counters))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                 Resetter.sendReset(getApplicationContext(), getIntent().getData());
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .create();
                break;
        }

        return dialog;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch(item.getItemId()) {
            case android.R.id.home:
                // Up only finishes, returning to whatever screen opened the editor.
                finish();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Stops screen refreshes while the activity is not in the foreground; onResume registers
        // the observer again.
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The observer is registered before the update broadcast below, so row changes made in
        // answer to it refresh the screen. The false argument limits it to this exact URI, without
        // descendants.
        getContentResolver().registerContentObserver(getIntent().getData(), false, contentObserver);

        /*
         * Ask for the counters to be updated.
         */
        Intent intent = new Intent("com.antivirus.networkstat.ACTION_UPDATE_COUNTERS");
        sendBroadcast(intent);
    }

}
