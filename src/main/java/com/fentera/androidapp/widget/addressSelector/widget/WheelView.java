/*
 * All motion goes through doScroll, which turns a pixel change into a new current item plus a
 * leftover scrollingOffset. Drags feed it directly from the GestureDetector; flings and the
 * settling animation feed it from the Scroller in computeScroll, and when the Scroller stops,
 * justify starts a short scroll to the nearest whole item. Item views come from the adapter, are
 * cached by index and drawn straight onto the canvas without becoming children. Scrolling does
 * nothing until onMeasure has set itemHeight.
 */
package com.fentera.androidapp.widget.addressSelector.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.fentera.androidapp.widget.addressSelector.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows visibleItems rows of its adapter with the current item in the middle band;
 * dragging or flinging turns it, and it always comes to rest on a whole item. Every change of the current
 * item is told to the changing listeners.
 */
public class WheelView extends View {
	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = 5;
	/**
	 * Height of one row, set from the measured height in onMeasure; 0 until then.
	 */
	private int itemHeight;
	/** Pixels the rows are moved from their rest place, kept within one item height. */
	private float scrollingOffset;
	/**
	 * Scroller Y already passed to doScroll, so computeScroll sends only the new part; reset to 0
	 * whenever a Scroller run starting at 0 begins.
	 */
	private int lastScrollY;
	/**
	 * Item views by index, handed back to the adapter for reuse and cleared when its data changes.
	 */
	private final SparseArray<View> views = new SparseArray<View>();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Scroller scroller;
	private final GestureDetector detector;
	private final Paint bandPaint = new Paint();
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			views.clear();
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		bandPaint.setColor(0x22000000);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the old position minus the new one, so it is negated to make a
				// downward drag positive.
				doScroll(-distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// The bounds are wide enough not to matter; doScroll stops the fling at the first
				// or last item instead.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
				invalidate();
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// Clears views cached from the old adapter and measures again.
		dataObserver.onChanged();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		// itemHeight depends on the row count, so the wheel must be measured again.
		requestLayout();
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** An index outside the adapter is ignored. */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
			return;
		}
		// Rests exactly on the item, dropping any partial scroll.
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Listeners are called on a copy, so one may add or remove listeners while being told.
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	private View getItemView(int index) {
		// The cached view for this index, if any, is offered for reuse, and the result replaces it
		// in the cache.
		View view = viewAdapter.getItem(index, views.get(index), null);
		if (view != null) {
			if (view.getLayoutParams() == null) {
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			views.put(index, view);
		}
		return view;
	}

	/** Moves the rows by delta pixels (down is positive), passing the current item on whole rows. */
	private void doScroll(float delta) {
		if (viewAdapter == null || itemHeight == 0 || viewAdapter.getItemsCount() == 0) {
			return;
		}
		float offset = scrollingOffset + delta;
		// Whole rows passed, truncated toward zero; e.g. itemHeight 40, current item 5, offset 10
		// and delta 35 give offset 45, one row, item 4 and 5 px left over.
		int count = (int) (offset / itemHeight);
		int pos = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, currentItem - count));
		offset -= (currentItem - pos) * itemHeight;
		// Pulling past either end holds the wheel at rest and stops any fling, e.g. item 0 with
		// offset 45 stays item 0 with offset 0.
		if (pos == 0 && offset > 0 || pos == viewAdapter.getItemsCount() - 1 && offset < 0) {
			offset = 0;
			scroller.forceFinished(true);
		}
		// setCurrentItem clears scrollingOffset, so the leftover must be stored after it.
		setCurrentItem(pos);
		scrollingOffset = offset;
		invalidate();
	}

	/** Brings the wheel to rest on the nearest whole item. */
	private void justify() {
		// Less than a pixel away counts as at rest.
		if (Math.abs(scrollingOffset) < 1) {
			scrollingOffset = 0;
			invalidate();
			return;
		}
		float distance = -scrollingOffset;
		// Past half a row the wheel rolls on, otherwise it goes back: with itemHeight 40, offset
		// 25 moves 15 further, reaching 40, which doScroll turns into the previous item at offset
		// 0, while offset 10 moves back 10.
		if (scrollingOffset > itemHeight / 2) {
			distance = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2) {
			distance = -itemHeight - scrollingOffset;
		}
		lastScrollY = 0;
		// A 200 ms settling scroll driven by computeScroll like a fling; when it ends, justify
		// runs again and finds under a pixel left.
		scroller.startScroll(0, 0, 0, Math.round(distance), 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// Called while drawing; each step sends only the Y change since the last one.
			doScroll(y - lastScrollY);
			lastScrollY = y;
			if (scroller.isFinished()) {
				justify();
			} else {
				invalidate();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}
		// Once the finger moves, the parent may no longer take the gesture over.
		if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// The detector returns true for an up that ends a fling, whose Scroller then settles the
		// wheel; any other release settles it here.
		if (!detector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		// Row height falls back to 40 dp when there are no items.
		int height = (int) (40 * getResources().getDisplayMetrics().density);
		View first = viewAdapter != null && viewAdapter.getItemsCount() > 0 ? getItemView(0) : null;
		if (first != null) {
			first.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			width = first.getMeasuredWidth();
			height = first.getMeasuredHeight();
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height * visibleItems, heightMeasureSpec));
		// Row height comes from the final height, e.g. 200 px over 5 rows gives 40; it is at least
		// 1 so doScroll's division stays defined.
		itemHeight = Math.max(1, getMeasuredHeight() / visibleItems);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Top of the middle band, e.g. (200 − 40) / 2 = 80.
		int top = (getHeight() - itemHeight) / 2;
		canvas.drawRect(0, top, getWidth(), top + itemHeight, bandPaint);
		// One row past the visible half on each side, e.g. 3 for 5 rows, so rows sliding in with
		// the offset are drawn too.
		int half = visibleItems / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			// Positions before the first or after the last item are left blank.
			View view = i >= 0 && i < viewAdapter.getItemsCount() ? getItemView(i) : null;
			if (view == null) {
				continue;
			}
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, itemHeight);
			canvas.save();
			// Row i is drawn (i − currentItem) rows away from the band, shifted by
			// scrollingOffset.
			canvas.translate(getPaddingLeft(), top + (i - currentItem) * itemHeight + scrollingOffset);
			view.draw(canvas);
			canvas.restore();
		}
	}
}
