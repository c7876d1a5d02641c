package com.db.chart.a;

/**
 * Stand-in for the chart library's animation: a(overlap, order) gives the animation back, and the
 * chart that takes it shows its bars at once.
 */
public class a {
    public a a(float overlap, int[] order) {
        return this;
    }
}
