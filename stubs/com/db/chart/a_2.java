package com.db.chart;

import android.content.res.Resources;

/**
 * Stand-in for the chart library's tools: dp to pixels on the system's display metrics.
 */
public class a_2 {
    public static float a(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
