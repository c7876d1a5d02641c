package com.db.chart.c;

/**
 * Stand-in for the chart library's bar set: one label and value per bar, in one colour.
 */
public class b {
    public final String[] labels;
    public final float[] values;
    public int color;

    public b(String[] labels, float[] values) {
        this.labels = labels;
        this.values = values;
    }

    public void a(int color) {
        this.color = color;
    }
}
