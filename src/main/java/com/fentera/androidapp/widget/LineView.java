/*
 * Draws a 1 px vertical stroke along the left edge over the full height, with a notch of depth r
 * pointing right at the vertical middle, in the cl_single_line color. onMeasure stores the spec
 * sizes, and onDraw places the notch from them.
 */
package com.fentera.androidapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.fentera.androidapp.R;

public class LineView extends View {

	private Paint paint = null;
	/**
	 * Half the notch's height and also how far it points to the right, in pixels.
	 */
	private final int r = 10;
	private Context context;
	private int height;
	private int width;

	public LineView(Context context) {
		super(context);
		init(context);
	}

	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context c) {
		this.context = c;
		paint = new Paint();
		paint.setColor(context.getResources().getColor(R.color.cl_single_line));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.width = MeasureSpec.getSize(widthMeasureSpec);
		this.height = MeasureSpec.getSize(heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 竖线，中间带一个向右的尖角
		Path shadow_right = new Path();
		shadow_right.moveTo(0, 0);
		// With height 100 the line runs to y 40, out to the point (10, 50), and back in at y 60
		// before reaching the bottom.
		shadow_right.lineTo(0, this.height / 2 - r);
		shadow_right.lineTo(r, this.height / 2);
		shadow_right.lineTo(0, this.height / 2 + r);
		shadow_right.lineTo(0, this.height);

		canvas.drawPath(shadow_right, this.paint);
	}

}
