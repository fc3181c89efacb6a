/*
 * Replacement for MPAndroidChart's Legend, written for this app: a row above the chart, at its left, of a short
 * line in each colour followed by its label.
 */
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

public class Legend {
    public enum LegendForm { LINE }

    public enum LegendPosition { ABOVE_CHART_LEFT }

    private float textSize = 10f;
    private int textColor = Color.BLACK;
    private boolean enabled = true;

    /** The legend is always drawn as this form. */
    public void setForm(LegendForm form) {
    }

    /** The legend is always drawn in this position. */
    public void setPosition(LegendPosition position) {
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Draws the legend from (left, top); returns the height it takes (0 when disabled or empty). */
    public float draw(Canvas canvas, Paint paint, float dp, float left, float top, List<String> labels,
            List<Integer> colors) {
        if (!enabled || labels.isEmpty()) {
            return 0;
        }
        float size = textSize * dp;
        float x = left + 6 * dp;
        float y = top + 6 * dp + size;
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(3 * dp);
        for (int i = 0; i < labels.size(); i++) {
            String label = String.valueOf(labels.get(i));
            paint.setColor(colors.get(i));
            canvas.drawLine(x, y - size / 3, x + 2 * size, y - size / 3, paint);
            x += 2 * size + 4 * dp;
            paint.setColor(textColor);
            canvas.drawText(label, x, y, paint);
            x += paint.measureText(label) + 10 * dp;
        }
        return size + 12 * dp;
    }
}
