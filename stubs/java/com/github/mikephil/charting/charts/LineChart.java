/*
 * Replacement for MPAndroidChart's LineChart, written for this app: draws its LineData's sets as lines over the
 * x labels, measured on the left axis (from zero or the lowest value up to the axis maximum, else the highest
 * value); the right axis shows its own scale. There is no touch input (zoom, drag, highlight), so the setters for
 * those have nothing to switch.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends Chart<LineData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawBorders;
    private boolean drawGridBackground = true;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);

    /**
     * Only the layout constructor exists here. MPAndroidChart's LineChart can also be built from a
     * Context alone, or with a style attribute.
     */
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawBorders(boolean drawBorders) {
        this.drawBorders = drawBorders;
    }

    public void setDrawGridBackground(boolean drawGridBackground) {
        this.drawGridBackground = drawGridBackground;
    }

    public void setGridBackgroundColor(int color) {
        this.gridBackgroundColor = color;
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    @Override
    protected void legendEntries(List<String> labels, List<Integer> colors) {
        for (LineDataSet set : data.getDataSets()) {
            labels.add(set.getLabel());
            colors.add(set.getColor());
        }
    }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        float min = 0;
        float max = 0;
        for (LineDataSet set : data.getDataSets()) {
            min = Math.min(min, set.getYMin());
            max = Math.max(max, set.getYMax());
        }
        float leftMax = Math.max(axisLeft.top(max), min + 1);
        float rightMax = Math.max(axisRight.top(max), min + 1);
        RectF content = new RectF(area.left + axisLeft.labelWidth(paint, dp, min, leftMax) + 6 * dp, area.top + 8 * dp,
                area.right - axisRight.labelWidth(paint, dp, min, rightMax) - 6 * dp, area.bottom - 8 * dp);
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(content, paint);
        }
        int count = data.getXVals().size();
        float step = count > 1 ? content.width() / (count - 1) : 0;
        axisLeft.draw(canvas, paint, dp, content, min, leftMax, true);
        axisRight.draw(canvas, paint, dp, content, min, rightMax, false);
        xAxis.draw(canvas, paint, dp, content, data.getXVals(), step);
        for (LineDataSet set : data.getDataSets()) {
            set.draw(canvas, paint, dp, content, step, min, leftMax, phaseX, phaseY);
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp);
            paint.setColor(Color.BLACK);
            canvas.drawRect(content, paint);
        }
    }
}
