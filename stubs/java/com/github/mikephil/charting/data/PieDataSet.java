/*
 * Replacement for MPAndroidChart's PieDataSet, written for this app: the slices of a pie, in the given colours (in
 * turn), sliceSpace degrees apart, with value labels (unless their colour is transparent). The chart takes no
 * touch, so no slice is ever selected.
 */
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.Collections;
import java.util.List;

public class PieDataSet {
    private final List<Entry> entries;
    private List<Integer> colors = Collections.singletonList(Color.DKGRAY);
    private float sliceSpace;
    private int valueTextColor = Color.WHITE;

    /** The label is not shown: a pie's legend lists its x labels. */
    public PieDataSet(List<Entry> entries, String label) {
        this.entries = entries;
    }

    public void setSliceSpace(float degrees) {
        this.sliceSpace = degrees;
    }

    /**
     * The body is empty in this stub; MPAndroidChart stores how far a selected slice moves out.
     */
    public void setSelectionShift(float shift) {
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(int i) {
        return colors.get(i % colors.size());
    }

    /** Draws the slices in circle, clockwise from the top, the first phase share of the whole. */
    void draw(Canvas canvas, Paint paint, RectF circle, float phase, PercentFormatter formatter, float textSize) {
        float sum = 0;
        for (Entry e : entries) {
            sum += e.getVal();
        }
        if (sum <= 0) {
            return;
        }
        float angle = 270f;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < entries.size(); i++) {
            float value = entries.get(i).getVal();
            float sweep = value / sum * 360f * phase;
            float gap = entries.size() > 1 && sweep > sliceSpace ? sliceSpace : 0;
            paint.setColor(getColor(i));
            canvas.drawArc(circle, angle + gap / 2, sweep - gap, true, paint);
            if (Color.alpha(valueTextColor) != 0) {
                double middle = Math.toRadians(angle + sweep / 2);
                float r = circle.width() / 2 * 0.65f;
                paint.setColor(valueTextColor);
                canvas.drawText(formatter != null ? formatter.getFormattedValue(value) : String.valueOf(value),
                        circle.centerX() + (float) Math.cos(middle) * r,
                        circle.centerY() + (float) Math.sin(middle) * r + textSize / 3, paint);
            }
            angle += sweep;
        }
    }
}
