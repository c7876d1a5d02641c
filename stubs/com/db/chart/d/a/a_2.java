package com.db.chart.d.a;

/**
 * Stand-in for the chart library's axis label positions.
 */
public enum a_2 {
    OUTSIDE,
    NONE
}
