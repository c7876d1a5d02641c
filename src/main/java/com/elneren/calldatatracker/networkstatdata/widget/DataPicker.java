package com.elneren.calldatatracker.networkstatdata.widget;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * An amount of data, typed as a number in MB or GB with the unit toggled beside it. It starts at
 * the given bytes, in GB from one GB up.
 */
public class DataPicker extends LinearLayout {
    public interface OnDataPickedListener {
        void onDataPicked(DataPicker dataPicker, long oldLimit, long newLimit);
    }

    private static final long MB = 1024 * 1024;
    private static final long GB = 1024 * MB;

    private final EditText amountText;
    private final ToggleButton unitToggle;

    public DataPicker(Context context, long bytes) {
        super(context);
        amountText = new EditText(context);
        amountText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        unitToggle = new ToggleButton(context);
        unitToggle.setTextOn("GB");
        unitToggle.setTextOff("MB");
        unitToggle.setChecked(bytes >= GB);
        amountText.setText(new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US))
                .format((double) bytes / getUnit()));
        addView(amountText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(unitToggle);
    }

    private long getUnit() {
        return unitToggle.isChecked() ? GB : MB;
    }

    /**
     * The amount in bytes, 0 when no number is typed.
     */
    public long getBytes() {
        try {
            return (long) (Double.parseDouble(amountText.getText().toString()) * getUnit());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
