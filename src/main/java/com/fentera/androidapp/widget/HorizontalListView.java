/*
 * Children are created from the adapter all at once in addChildren and placed by onLayout side by
 * side, each at its running x minus scrollX. Drag, fling and setSelection only change scrollX and
 * request a layout, and onLayout clamps the value. A running Scroller is advanced inside onLayout,
 * which posts another layout until the fling ends. Touch events reach the children first and then
 * a GestureDetector, whose callbacks drive scrolling and item clicks. A data change throws all
 * children away, so the next pass rebuilds them.
 */
package com.fentera.androidapp.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Horizontal list: lays its adapter's views out side by side at full height, scrolls them by drag and fling,
 * and reports a tap on an item to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * Pixels the content is shifted left; 0 puts the first item at the left edge, and onLayout
	 * keeps the value between 0 and total child width minus view width.
	 */
	private int scrollX;
	private final Scroller scroller;
	private final GestureDetector detector;
	/**
	 * Emptying the children makes getChildCount() differ from the adapter count, which is the
	 * signal addChildren uses to rebuild.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			removeAllViewsInLayout();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};
	/**
	 * Posted from onLayout so the next fling step runs on a later frame.
	 */
	private final Runnable relayout = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Touching down stops any fling, so a finger can catch a moving list.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Keeps the parent from taking over the drag; distanceX is positive when the
				// finger moves left, which raises scrollX and moves the items left.
				getParent().requestDisallowInterceptTouchEvent(true);
				scrollX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The fling limit is total child width minus view width, e.g. three 200 px items
				// in a 480 px view give 120; velocityX is negated because a leftward fling
				// (negative velocity) must raise scrollX.
				int max = -getWidth();
				for (int i = 0; i < getChildCount(); i++) {
					max += getChildAt(i).getMeasuredWidth();
				}
				scroller.fling(scrollX, 0, (int) -velocityX, 0, 0, Math.max(0, max), 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					// Hit rects are in this view's coordinates, the same as the event's, so the
					// first child under the tap is clicked with its adapter position.
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						performItemClick(child, i, adapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// A new adapter starts at the left, and calling onChanged directly drops the old adapter's
		// views.
		scrollX = 0;
		observer.onChanged();
	}

	@Override
	public View getSelectedView() {
		// No item is ever selected, so there is no selected view.
		return null;
	}

	/** Scrolls the item at position to the left edge (as far as the list reaches). */
	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			scroller.forceFinished(true);
			// getLeft() is the item's place after the current shift, so adding it moves the item
			// to x = 0 before onLayout clamps.
			scrollX += getChildAt(position).getLeft();
			requestLayout();
		}
	}

	private void addChildren(int height) {
		// Rebuilds only when child and adapter counts differ, so repeated measure and layout
		// passes reuse the same views; an empty adapter with no children does nothing.
		if (adapter == null || getChildCount() == adapter.getCount()) {
			return;
		}
		removeAllViewsInLayout();
		for (int i = 0; i < adapter.getCount(); i++) {
			View child = adapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				// Without params an item is as wide as its content and as tall as the list.
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
			// A positive width is used exactly, otherwise the item picks its own; a height of 0
			// means none is known yet, so height is left unspecified.
			child.measure(params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.UNSPECIFIED, height > 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
					: MeasureSpec.UNSPECIFIED);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// When the parent doesn't fix the height, the list takes the first item's natural height,
		// measured with no height limit.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			addChildren(0);
			if (getChildCount() > 0) {
				setMeasuredDimension(getMeasuredWidth(), resolveSize(getChildAt(0).getMeasuredHeight(), heightMeasureSpec));
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int height = bottom - top;
		// The real height is known here, so children built now are measured to it.
		addChildren(height);
		// Advancing the Scroller here makes each fling frame a layout pass.
		if (scroller.computeScrollOffset()) {
			scrollX = scroller.getCurrX();
		}
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			total += getChildAt(i).getMeasuredWidth();
		}
		// If the items are narrower than the view, the min goes negative and the max brings it
		// back to 0.
		scrollX = Math.max(0, Math.min(scrollX, total - (right - left)));
		int x = -scrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children measured earlier without a fixed height are measured again to fill the list
			// height, keeping their width.
			if (child.getMeasuredHeight() != height) {
				child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
			child.layout(x, 0, x + child.getMeasuredWidth(), height);
			x += child.getMeasuredWidth();
		}
		// Keeps the fling going until the Scroller reports it finished.
		if (!scroller.isFinished()) {
			post(relayout);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// Children get the event first; the detector sees every event anyway, and since onDown
		// returns true the list claims the gesture even when no child does.
		return detector.onTouchEvent(ev) || handled;
	}
}
