/*
 * Replacement for MPAndroidChart's XAxis, written for this app: the x labels drawn inside the bottom of the chart's
 * content, leaving labels out where they would come closer than spaceBetweenLabels characters; grid lines at the
 * drawn labels and the axis line along the bottom, each when asked.
 */
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class XAxis {
    public enum XAxisPosition { BOTTOM_INSIDE }

    private float textSize = 10f;
    private int textColor = Color.BLACK;
    private int axisLineColor = Color.GRAY;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private int spaceBetweenLabels = 4;

    /** The labels are always drawn in this position. */
    public void setPosition(XAxisPosition position) {
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setAxisLineColor(int axisLineColor) {
        this.axisLineColor = axisLineColor;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public void setSpaceBetweenLabels(int characters) {
        this.spaceBetweenLabels = characters;
    }

    /** Draws label i at x = content.left + i * step. */
    public void draw(Canvas canvas, Paint paint, float dp, RectF content, List<String> labels, float step) {
        paint.setTextSize(textSize * dp);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(dp);
        float widest = 0;
        for (String label : labels) {
            widest = Math.max(widest, paint.measureText(String.valueOf(label)));
        }
        float need = widest + spaceBetweenLabels * paint.measureText("m");
        int every = step <= 0 ? 1 : Math.max(1, (int) Math.ceil(need / step));
        for (int i = 0; i < labels.size(); i += every) {
            float x = content.left + i * step;
            if (drawGridLines) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            paint.setColor(textColor);
            canvas.drawText(String.valueOf(labels.get(i)), x, content.bottom - 4 * dp, paint);
        }
        if (drawAxisLine) {
            paint.setColor(axisLineColor);
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
    }
}
