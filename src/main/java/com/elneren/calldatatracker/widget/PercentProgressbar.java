package com.elneren.calldatatracker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar out of 100, so setProgress takes a percent.
 */
public class PercentProgressbar extends ProgressBar {
    public PercentProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
