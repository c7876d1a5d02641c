package com.elneren.calldatatracker.networkstatdata.widget.cronpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elneren.calldatatracker.networkstatdata.util.ObjectUtil;
import com.elneren.calldatatracker.networkstatdata.widget.callback.ValueChangeListener;

import java.util.Arrays;

/**
 * Picks the auto reset: none, daily, weekly or monthly, each a cron expression, none being null.
 * A choice the user makes is reported to the listener; one that setCronExpression makes is not.
 */
public class CronPicker extends RadioGroup {
    private static final String[] LABELS = {"None", "Daily", "Weekly", "Monthly"};
    private static final String[] EXPRESSIONS = {null, "0 0 0 * * ? *", "0 0 0 ? * MON *", "0 0 0 1 * ? *"};

    private String cronExpression;
    private ValueChangeListener<String> listener;

    public CronPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < LABELS.length; i++) {
            final String expression = EXPRESSIONS[i];
            RadioButton button = new RadioButton(context);
            button.setText(LABELS[i]);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String oldValue = cronExpression;
                    cronExpression = expression;
                    if (listener != null && !ObjectUtil.areEqual(oldValue, expression)) {
                        listener.onValueChanged(oldValue, expression);
                    }
                }
            });
            addView(button);
        }
        setCronExpression(null);
    }

    public String getCronExpression() {
        return cronExpression;
    }

    /**
     * Shows the expression; one that is none of the choices leaves none checked.
     */
    public void setCronExpression(String expression) {
        cronExpression = expression;
        int index = Arrays.asList(EXPRESSIONS).indexOf(expression);
        if (index < 0) {
            clearCheck();
        } else {
            check(getChildAt(index).getId());
        }
    }

    public void setOnValueChangedListener(ValueChangeListener<String> listener) {
        this.listener = listener;
    }
}
