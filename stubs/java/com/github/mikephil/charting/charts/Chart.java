/*
 * Base of the LineChart and PieChart replacements (MPAndroidChart's API as this app calls it), written for this app:
 * a view that draws its data under an optional legend, an optional description at the bottom right, and can
 * animate the drawing in (phaseX: how much of the data along x, phaseY: how far values rise). It takes no touch.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T> extends View {
    protected final float dp;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected T data;
    protected float phaseX = 1f;
    protected float phaseY = 1f;
    private final Legend legend = new Legend();
    private String description = "";

    protected Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public void animateX(int millis) {
        animate(millis, true);
    }

    public void animateXY(int xMillis, int yMillis) {
        animate(xMillis, true);
        animate(yMillis, false);
    }

    private void animate(int millis, boolean x) {
        if (x) {
            phaseX = 0f;
        } else {
            phaseY = 0f;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(millis);
        animator.addUpdateListener(a -> {
            float phase = (Float) a.getAnimatedValue();
            if (x) {
                phaseX = phase;
            } else {
                phaseY = phase;
            }
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data nothing is drawn, whereas MPAndroidChart draws its no-data text.
        if (data == null) {
            return;
        }
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        legendEntries(labels, colors);
        float top = getPaddingTop() + legend.draw(canvas, paint, dp, getPaddingLeft(), getPaddingTop(), labels, colors);
        RectF area = new RectF(getPaddingLeft(), top, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        drawData(canvas, area);
        if (description != null && !description.isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setTextSize(9 * dp);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, area.right - 4 * dp, area.bottom - 4 * dp, paint);
        }
    }

    /** The legend's labels and their colours. */
    protected abstract void legendEntries(List<String> labels, List<Integer> colors);

    protected abstract void drawData(Canvas canvas, RectF area);
}
