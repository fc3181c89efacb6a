/*
 * Replacement for MPAndroidChart's PieData, written for this app: the x labels and the slice set a PieChart draws,
 * with the formatter and size of the value labels; setValueTextColor sets the set's value colour.
 */
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.List;

public class PieData {
    private final List<String> xVals;
    private final PieDataSet dataSet;
    private PercentFormatter formatter;
    private float valueTextSize = 13f;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public void setValueFormatter(PercentFormatter formatter) {
        this.formatter = formatter;
    }

    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        dataSet.setValueTextColor(color);
    }

    /** Draws the slices in circle (text sizes in dp). */
    public void draw(Canvas canvas, Paint paint, float dp, RectF circle, float phase) {
        dataSet.draw(canvas, paint, circle, phase, formatter, valueTextSize * dp);
    }
}
