/*
 * Replacement for MPAndroidChart's PieChart, written for this app: draws its PieData as slices of one circle,
 * clockwise from the top, each with its value label; the legend lists the x labels in the slices' colours.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

import java.util.List;

public class PieChart extends Chart<PieData> {
    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void legendEntries(List<String> labels, List<Integer> colors) {
        for (int i = 0; i < data.getXVals().size(); i++) {
            labels.add(data.getXVals().get(i));
            colors.add(data.getDataSet().getColor(i));
        }
    }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        float r = Math.min(area.width(), area.height()) / 2 - 4 * dp;
        if (r > 0) {
            float x = area.centerX();
            float y = area.centerY();
            // Draws a full disc, while MPAndroidChart's PieChart leaves a centre hole by default.
            data.draw(canvas, paint, dp, new RectF(x - r, y - r, x + r, y + r), phaseX);
        }
    }
}
