package com.db.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.db.chart.c.b;

/**
 * Stand-in for the chart library's bar chart, a renderer: a View that keeps the bar set it is
 * given and draws one plain bar per value, scaled to the largest. Axis and label settings are
 * taken and left undrawn.
 */
public class BarChartView extends View {
    private final Paint paint = new Paint();
    private b barSet;
    private float spacing;
    private int backgroundColor;

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(b barSet) {
        this.barSet = barSet;
    }

    public void setBarSpacing(float spacing) {
        this.spacing = spacing;
    }

    public void setRoundCorners(float radius) {
    }

    public void setBarBackgroundColor(int color) {
        backgroundColor = color;
    }

    public BarChartView a(boolean hasAxis) {
        return this;
    }

    public BarChartView b(boolean hasAxis) {
        return this;
    }

    public BarChartView b(com.db.chart.d.a.a_2 position) {
        return this;
    }

    public BarChartView a(com.db.chart.d.a.a_2 position) {
        return this;
    }

    public BarChartView b(int labelsColor) {
        return this;
    }

    public void a(com.db.chart.a.a animation) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (barSet == null) {
            return;
        }
        float max = 0;
        for (float value : barSet.values) {
            max = Math.max(max, value);
        }
        float width = (getWidth() - spacing * (barSet.values.length + 1)) / barSet.values.length;
        for (int i = 0; i < barSet.values.length; i++) {
            float left = spacing + i * (width + spacing);
            paint.setColor(backgroundColor);
            canvas.drawRect(left, 0, left + width, getHeight(), paint);
            paint.setColor(barSet.color);
            float top = max == 0 ? getHeight() : getHeight() * (1 - barSet.values[i] / max);
            canvas.drawRect(left, top, left + width, getHeight(), paint);
        }
    }
}
