/*
 * Replacement for MPAndroidChart's YAxis, written for this app: a scale of six labels beside the chart's content
 * (left or right), from the chart's minimum up to the axis maximum when one is set, else the data's highest value;
 * grid lines at the labels and the axis line, each when asked.
 */
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Locale;

public class YAxis {
    private static final int LABELS = 6;
    /**
     * Fixed: unlike MPAndroidChart's YAxis, this one has no setTextSize.
     */
    private static final float TEXT_SIZE = 10f;
    private int textColor = Color.BLACK;
    private float axisMaxValue = Float.NaN;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setAxisMaxValue(float max) {
        this.axisMaxValue = max;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    /** The top of the scale: the set maximum, else dataMax. */
    public float top(float dataMax) {
        return Float.isNaN(axisMaxValue) ? dataMax : axisMaxValue;
    }

    public float labelWidth(Paint paint, float dp, float min, float max) {
        paint.setTextSize(TEXT_SIZE * dp);
        float width = 0;
        for (int i = 0; i < LABELS; i++) {
            width = Math.max(width, paint.measureText(label(min, max, i)));
        }
        return width;
    }

    public void draw(Canvas canvas, Paint paint, float dp, RectF content, float min, float max, boolean left) {
        paint.setTextSize(TEXT_SIZE * dp);
        paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(dp);
        for (int i = 0; i < LABELS; i++) {
            float y = content.bottom - i * content.height() / (LABELS - 1);
            if (drawGridLines) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            paint.setColor(textColor);
            canvas.drawText(label(min, max, i), left ? content.left - 4 * dp : content.right + 4 * dp,
                    y + paint.getTextSize() / 3, paint);
        }
        if (drawAxisLine) {
            float x = left ? content.left : content.right;
            // Always grey: there is no setAxisLineColor here, which MPAndroidChart's axes have.
            paint.setColor(Color.GRAY);
            canvas.drawLine(x, content.top, x, content.bottom, paint);
        }
    }

    private static String label(float min, float max, int i) {
        float step = (max - min) / (LABELS - 1);
        return String.format(Locale.US, step >= 1 ? "%.0f" : "%.1f", min + i * step);
    }
}
