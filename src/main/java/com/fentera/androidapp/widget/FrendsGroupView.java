/*
 * A frame layout that stacks two children at its top-left corner and lets the user drag the second
 * child vertically by scrolling its content. onMeasure records the parent-given height and the
 * second child's height. Touch handling takes over a gesture once it moves more than 10 px or
 * flings fast, then scrolls the second child by each move's delta. On release it either starts a
 * Scroller fling, which computeScroll advances and clamps to 0..contentH - _screenH, or snaps an
 * out-of-range scroll back to the nearest bound. At least two children are required, since index 1
 * is read unchecked.
 */
package com.fentera.androidapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class FrendsGroupView extends FrameLayout {

	private VelocityTracker _velocityTracker = null;
	private int _downY;
	/**
	 * Height from the parent's measure spec, used as the visible height when computing the largest
	 * allowed scroll.
	 */
	private int _screenH;
	private Scroller _scroller;
	private int maxDownY = -200;
	private int maxUpY = 200;
	private final int minmove = 10;
	/**
	 * Measured height of the second child; with _screenH it sets the bottom scroll bound contentH
	 * - _screenH.
	 */
	private int contentH;
	/**
	 * Fling threshold in pixels per second, because velocity is computed with units of 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 600;
	private View moveView;
	/**
	 * Signed distance of the latest move; positive means the finger moved down, which makes a
	 * fling scroll toward the top.
	 */
	private int dir;

	public FrendsGroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_scroller = new Scroller(context);
	}

	public FrendsGroupView(Context context) {
		this(context, null);
	}

	public FrendsGroupView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
		_screenH = sizeHeight;
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		// For example, with content 1500 px in an 800 px parent, the layout measures 1500 high and
		// the bottom scroll bound is 700.
		this.contentH = getChildAt(1).getMeasuredHeight();
		// 高度取内容高度与父布局高度中的较大者
		sizeHeight = this.contentH >= sizeHeight ? this.contentH : sizeHeight;
		setMeasuredDimension(sizeWidth, sizeHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		{
			View child = getChildAt(0);// 设置第一个子元素
			child.layout(0, 0, child.getMeasuredWidth(),
					child.getMeasuredHeight());
		}

		{
			View child = getChildAt(1);// 设置第二个子元素
			child.layout(0, 0, child.getMeasuredWidth(),
					child.getMeasuredHeight());
			// Touch and scroll code act on this reference, so they rely on a layout pass having
			// assigned it.
			this.moveView = child;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
		int action = motionEvent.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			// The down position is kept so that later move events measure the drag distance from
			// it.
			_downY = (int) motionEvent.getY();
			if (_velocityTracker == null) {
				_velocityTracker = VelocityTracker.obtain();
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			int yDis = (int) motionEvent.getY() - _downY;
			this.dir = (int) motionEvent.getY() - _downY;

			_velocityTracker.addMovement(motionEvent);

			// Only drags beyond 10 px are taken over, so taps still reach the children; a 12 px
			// drag returns true and the rest of the gesture goes to onTouchEvent.
			if (Math.abs(yDis) > minmove) {
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			_velocityTracker.computeCurrentVelocity(1000);
			int vY = (int) _velocityTracker.getYVelocity();
			if (vY > SNAP_VELOCITY || vY < -SNAP_VELOCITY) {
				return true;

			}
			break;
		}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		int action = motionEvent.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			_downY = (int) motionEvent.getY();
			if (_velocityTracker == null) {
				_velocityTracker = VelocityTracker.obtain();
			}
			_velocityTracker.addMovement(motionEvent);
			return true;
		}
		case MotionEvent.ACTION_MOVE: {
			int yOff = (int) motionEvent.getY() - _downY;
			this.dir = (int) motionEvent.getY() - _downY;

			// Resetting the reference point makes each move scroll only its own delta: y 300 then
			// 320 gives yOff 20 and scrollBy(0, -20), which reveals content above.
			_downY = (int) motionEvent.getY();

			_velocityTracker.addMovement(motionEvent);

			this.moveView.scrollBy(0, -yOff);
			return true;
		}
		case MotionEvent.ACTION_UP: {
			_velocityTracker.computeCurrentVelocity(1000);
			int vY = (int) _velocityTracker.getYVelocity();

			if (vY > SNAP_VELOCITY || vY < -SNAP_VELOCITY) {
				// 手指移动速度大于设定速度，平滑移动至指定位置
				int sY = this.moveView.getScrollY();
				// The fling covers half the speed in pixels over |vY| ms; for vY -1000 with an
				// upward drag it scrolls +500 px over 1000 ms.
				_scroller.startScroll(0, sY, 0,
						dir > 0 ? -(int) (0.5 * Math.abs(vY))
								: (int) (0.5 * Math.abs(vY)), Math.abs(vY));
				// Invalidating makes the framework call computeScroll, which moves the view along
				// the fling.
				postInvalidate();
				recycleVelocityTracker();
				return true;
			}

			// With no fling running, a scroll above the top returns to 0 and one past contentH -
			// _screenH is pinned to that bound.
			if (_scroller.isFinished()) {
				int yy = this.moveView.getScrollY();
				if (yy <= 0) {
					this.moveView.scrollTo(0, 0);
					return true;
				} else if (yy >= this.contentH - _screenH) {
					this.moveView.scrollTo(0, this.contentH - _screenH);
					return true;
				}
			}

			break;
		}
		}

		return super.onTouchEvent(motionEvent);
	}

	@Override
	public void computeScroll() {
		if (_scroller.computeScrollOffset()) {

			boolean isforceFinish = false;
			int cY = _scroller.getCurrY();

			// Clamping to either bound also stops the scroller, so the fling ends at the edge
			// instead of continuing to redraw there.
			if (cY < 0) {
				cY = 0;
				isforceFinish = true;
			}
			if (cY > this.contentH - this._screenH) {
				cY = this.contentH - this._screenH;
				isforceFinish = true;
			}

			this.moveView.scrollTo(0, cY);
			postInvalidate();

			if (isforceFinish) {
				_scroller.forceFinished(true);
			}
		}
	}

	/**
	 * Returns the tracker to its pool and clears the field so the next ACTION_DOWN obtains a fresh
	 * one.
	 */
	private void recycleVelocityTracker() {
		if (_velocityTracker != null) {
			_velocityTracker.recycle();
			_velocityTracker = null;
		}
	}
}
