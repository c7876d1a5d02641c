package com.elneren.calldatatracker.networkstatdata.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.elneren.calldatatracker.R;

/**
 * Shows the info text and a DataPicker at the current limit. OK reports the picked limit in bytes
 * to the listener; Cancel closes the dialog.
 */
public class TransmissionLimitDialog extends AlertDialog {
    public TransmissionLimitDialog(Context context, final long limit,
                                   final DataPicker.OnDataPickedListener listener, String info) {
        super(context);
        final DataPicker dataPicker = new DataPicker(context, limit);
        setMessage(info);
        setView(dataPicker);
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onDataPicked(dataPicker, limit, dataPicker.getBytes());
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (OnClickListener) null);
    }
}
