/*
 * Draws a fixed bar chart frame: a red axis line down the left and along the bottom, with one gray
 * bar per entry of dataList. init fills seven placeholder entries, onMeasure sets the plot area,
 * and onDraw splits the plot width evenly among the entries.
 */
package com.fentera.androidapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日BCI图形绘制
 */
public class BCIView extends View {

	private List<Rect> columnRectList = new ArrayList<Rect>();
	private List<Data> dataList = new ArrayList<Data>();
	private int width;
	private int height;
	private Paint linePaint;
	private Rect rect;
	private Paint rectPaint;

	public BCIView(Context context) {
		super(context);
		init();
	}

	public BCIView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BCIView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		if (dataList.size() != 0) {
			dataList.clear();
		}
		for (int i = 0; i < 7; i++) {
			// Seven entries with percent 0, 10, up to 60, and bci 0; only their count affects the
			// drawing.
			dataList.add(new Data(i * 10, 0));
		}

		linePaint = new Paint();
		linePaint.setColor(Color.RED);
		linePaint.setAntiAlias(true);

		rectPaint = new Paint();
		rectPaint.setColor(Color.GRAY);
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		// The plot area leaves 80 px at the left for the axis and 50 px at the right and bottom.
		rect = new Rect(80, 0, width - 50, height - 50);

	}

	@Override
	protected void onDraw(Canvas canvas) {

		int w = (rect.right - rect.left);
		// Example: a 780 px wide view gives a 650 px plot, 92 px slots and 46 px bars.
		int columnMeasuerW = w / dataList.size();
		int columnRealW = columnMeasuerW / 2;
		

		canvas.drawLine(80, 0, 80 + 2, height - 50, linePaint);

		// The bottom axis stops half a slot past the start of the seventh slot.
		canvas.drawLine(80, height - 50, columnMeasuerW * 7 + 80
				- columnMeasuerW / 2, height - 50 + 1, linePaint);

		for (int i = 0; i < dataList.size(); i++) {
			columnRectList.add(new Rect(i * columnMeasuerW + 80, 0, i
					* columnMeasuerW + 80 + columnRealW, rect.bottom));

			canvas.drawRect(i * columnMeasuerW + 80, 0, i * columnMeasuerW + 80
					+ columnRealW, rect.bottom, rectPaint);
		}

	}

	class Data {
		int percent;
		int bci;

		Data(int percent, int bci) {
			this.percent = percent;
			this.bci = bci;
		}
	}

}
