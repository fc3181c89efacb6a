package com.fentera.androidapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out the _num account tiles in centred rows of up to three; set_index(i) names the tile that the next
 * addView places, so tile i takes row i / 3, column i % 3.
 */
public class AccountView extends ViewGroup {
	/** How many tiles the view is laid out for; set before the tiles are added. */
	public static int _num;
	private static final int COLUMNS = 3;
	private int _index = -1;

	public AccountView(Context context) {
		super(context);
	}

	public AccountView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void set_index(int index) {
		_index = index;
	}

	@Override
	public void addView(View child) {
		// An index past the current child count would make addView throw, so it falls back to -1,
		// which appends at the end.
		super.addView(child, _index >= 0 && _index <= getChildCount() ? _index : -1);
		// Reset so that one set_index call places only the next tile.
		_index = -1;
	}

	private int columns() {
		// Columns come from _num, so they stay put while tiles are still being added: _num 2 gives
		// 2 columns, _num 5 gives 3. The result is never 0, so the divisions below never divide by
		// zero.
		return Math.max(1, Math.min(COLUMNS, Math.max(_num, getChildCount())));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cell = width / columns();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		int rows = (getChildCount() + columns() - 1) / columns();
		setMeasuredDimension(width, resolveSize(rows * rowHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int columns = columns();
		int cell = (r - l) / columns;
		int rows = (count + columns - 1) / columns;
		int rowHeight = rows == 0 ? 0 : (b - t) / rows;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int row = i / columns;
			// Tiles in this row: full rows hold `columns`, and the last row may hold fewer and is
			// centred. For example, 5 tiles at 100 px per cell in a 300 px view put 2 tiles in row
			// 1, shifted right by 50.
			int inRow = Math.min(columns, count - row * columns);
			int left = ((r - l) - inRow * cell) / 2 + (i % columns) * cell + (cell - child.getMeasuredWidth()) / 2;
			int top = row * rowHeight + (rowHeight - child.getMeasuredHeight()) / 2;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}
}
