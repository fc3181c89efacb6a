/*
 * Lets the user drag and fling a single, possibly wider child view sideways inside this container.
 * Touches are taken from the children once the finger moves more than 10 px horizontally, or lifts
 * faster than 600 px/s; onTouchEvent then scrolls the child's content by each move step. A fast
 * release starts the Scroller, and computeScroll, driven by repeated invalidation, copies its
 * position to the child while clamping it between 0 and the child width minus _screenW. Callers
 * must supply _screenW through set_screenW for that clamp to match the visible width.
 */
package com.fentera.androidapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class AccontGroupView extends ViewGroup {

	private Scroller _scroller;
	private int _screenW;
	private int _viewW;
	private int _viewH;
	private View view;
	private int dir;
	private final int minmove = 10;
	private int _downX;
	private static final int SNAP_VELOCITY = 600;
	private VelocityTracker _velocityTracker = null;
	private int mPointerId;

	public AccontGroupView(Context context) {
		this(context, null);
	}

	public AccontGroupView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AccontGroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_scroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Requires at least one child; only the first is measured into _viewW and _viewH and laid
		// out from the top-left at that size, so it can be wider than this view.
		view = getChildAt(0);
		_viewW = view.getMeasuredWidth();
		_viewH = view.getMeasuredHeight();
		setMeasuredDimension(sizeWidth, sizeHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		view.layout(0, 0, _viewW, _viewH);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			_downX = (int) ev.getX();
			if (_velocityTracker == null) {
				_velocityTracker = VelocityTracker.obtain();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Distance from the touch-down point, not from the previous event.
			int deltaX = (int) ev.getX() - _downX;
			// The tracker gets events here while intercepting. Once this view takes the
			// gesture, onTouchEvent feeds it further.
			_velocityTracker.addMovement(ev);
			if (Math.abs(deltaX) > minmove) {
				intercepted = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			_velocityTracker.computeCurrentVelocity(1000);
			int xVelocity = (int) _velocityTracker.getXVelocity();
			if (xVelocity > SNAP_VELOCITY || xVelocity < -SNAP_VELOCITY) {
				intercepted = true;
			}
			break;
		default:
			break;
		}

		if (!intercepted) {
			intercepted = super.onInterceptTouchEvent(ev);
		}
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			_downX = (int) ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) ev.getX() - _downX;
			// dir keeps the sign of the last move step, which picks the fling direction on
			// release.
			dir = (int) ev.getX() - _downX;
			_velocityTracker.addMovement(ev);
			// Resetting the reference point makes each scrollBy apply only the step since the
			// previous move: a finger moving 15 px right scrolls by -15.
			_downX = (int) ev.getX();
			view.scrollBy(-deltaX, 0);
			break;
		case MotionEvent.ACTION_UP:
			_velocityTracker.computeCurrentVelocity(1000);
			int xVelocity = (int) _velocityTracker.getXVelocity();
			if (xVelocity > SNAP_VELOCITY || xVelocity < -SNAP_VELOCITY) {
				// fling: keep scrolling against the drag direction, distance scaled by velocity
				int startX = view.getScrollX();
				// Example: a release at 1000 px/s after a rightward step gives dx = -500 over 1000
				// ms; after a leftward step, dx = +500.
				_scroller.startScroll(startX, 0, dir > 0 ? -(int) (Math
						.abs(xVelocity) * 0.5) : (int) (Math.abs(xVelocity) * 0.5),
						0, Math.abs(xVelocity));
				postInvalidate();
				// The tracker is recycled only here; the next ACTION_DOWN in onInterceptTouchEvent
				// obtains a new one.
				recycleVelocityTracker();
				return true;
			}
			return super.onTouchEvent(ev);
		default:
			return super.onTouchEvent(ev);
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (_scroller.computeScrollOffset()) {
			int scrollX = _scroller.getCurrX();
			if (scrollX <= 0) {
				scrollX = 0;
			}
			// The upper bound is the child width minus the width from set_screenW; e.g. a 1200 px
			// child with a 720 px screen allows scrollX up to 480.
			if (scrollX >= _viewW - _screenW) {
				scrollX = _viewW - _screenW;
			}
			view.scrollTo(scrollX, 0);
			postInvalidate();
		} else {
			// With no fling running, the drag position is clamped too, and invalidating again
			// keeps computeScroll running on later frames.
			int currentX = view.getScrollX();
			if (currentX <= 0) {
				currentX = 0;
			}
			if (currentX >= _viewW - _screenW) {
				currentX = _viewW - _screenW;
			}
			view.scrollTo(currentX, 0);
			postInvalidate();
		}
	}

	private void recycleVelocityTracker() {
		if (_velocityTracker != null) {
			_velocityTracker.recycle();
			_velocityTracker = null;
		}
	}

	public void set_screenW(int w) {
		_screenW = w;
	}

	/**
	 * Lets outside code start or stop scrolls, which computeScroll then applies to the child.
	 */
	public Scroller get_scroller() {
		return this._scroller;
	}
}
