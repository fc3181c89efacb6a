/*
 * Replacement for MPAndroidChart's LineDataSet, written for this app: a labelled series of entries drawn as a line
 * (straight or cubic), optionally filled beneath, with circles at the values and value labels (unless their colour
 * is transparent). The chart takes no touch, so nothing is ever highlighted.
 */
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.List;
import java.util.Locale;

/**
 * In this stub the set draws itself: draw lays out and paints the line, the fill, the circles and
 * the value labels. MPAndroidChart's LineDataSet only holds the data and styling and leaves the
 * drawing to the chart's renderer. Nothing is ever highlighted here, so setHighLightColor keeps no
 * colour, unlike the library, which stores it for its highlight lines.
 */
public class LineDataSet {
    private final List<Entry> entries;
    private final String label;
    private float lineWidth = 1f;
    private float circleSize = 3f;
    private float cubicIntensity = 0.2f;
    private int color = Color.DKGRAY;
    private int circleColor = Color.DKGRAY;
    private int valueTextColor = Color.BLACK;
    private boolean drawCircles = true;
    private boolean drawCubic;
    private boolean drawFilled;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public void setCircleSize(float radius) {
        this.circleSize = radius;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    public void setHighLightColor(int color) {
    }

    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    public void setDrawCubic(boolean drawCubic) {
        this.drawCubic = drawCubic;
    }

    public void setCubicIntensity(float intensity) {
        this.cubicIntensity = intensity;
    }

    public void setDrawFilled(boolean filled) {
        this.drawFilled = filled;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (Entry e : entries) {
            min = Math.min(min, e.getVal());
        }
        return min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (Entry e : entries) {
            max = Math.max(max, e.getVal());
        }
        return max;
    }

    /**
     * Draws entry e at x = content.left + e.xIndex * step, its value (times phaseY) placed between min (bottom) and
     * max (top); only the first phaseX share of the entries.
     */
    public void draw(Canvas canvas, Paint paint, float dp, RectF content, float step, float min, float max,
            float phaseX, float phaseY) {
        int count = (int) Math.ceil(entries.size() * phaseX);
        if (count == 0) {
            return;
        }
        float[] xs = new float[count];
        float[] ys = new float[count];
        for (int i = 0; i < count; i++) {
            Entry e = entries.get(i);
            xs[i] = content.left + e.getXIndex() * step;
            ys[i] = content.bottom - (e.getVal() * phaseY - min) / (max - min) * content.height();
        }
        Path line = new Path();
        line.moveTo(xs[0], ys[0]);
        for (int i = 1; i < count; i++) {
            if (drawCubic) { // control points along the neighbours' direction, scaled by the intensity
                int a = Math.max(i - 2, 0);
                int b = Math.min(i + 1, count - 1);
                line.cubicTo(xs[i - 1] + (xs[i] - xs[a]) * cubicIntensity, ys[i - 1] + (ys[i] - ys[a]) * cubicIntensity,
                        xs[i] - (xs[b] - xs[i - 1]) * cubicIntensity, ys[i] - (ys[b] - ys[i - 1]) * cubicIntensity,
                        xs[i], ys[i]);
            } else {
                line.lineTo(xs[i], ys[i]);
            }
        }
        if (drawFilled) {
            Path fill = new Path(line);
            fill.lineTo(xs[count - 1], content.bottom);
            fill.lineTo(xs[0], content.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color & 0x00FFFFFF | 0x55000000);
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth * dp);
        paint.setColor(color);
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(9 * dp);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            if (drawCircles) {
                paint.setColor(circleColor);
                canvas.drawCircle(xs[i], ys[i], circleSize * dp, paint);
            }
            if (Color.alpha(valueTextColor) != 0) {
                paint.setColor(valueTextColor);
                canvas.drawText(String.format(Locale.US, "%.1f", entries.get(i).getVal()), xs[i], ys[i] - 6 * dp, paint);
            }
        }
    }
}
