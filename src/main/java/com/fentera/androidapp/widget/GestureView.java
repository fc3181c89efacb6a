package com.fentera.androidapp.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

/**
 * Transparent mask laid over a WebView: it hands the page its taps and vertical moves, but keeps horizontal
 * swipes from it (the page gets a cancel), so they stay with the screen around it (e.g. a ViewPager).
 */
public class GestureView extends View {
	private WebView webView;
	private int touchSlop;
	private float downX, downY;
	private boolean swiping;

	public GestureView(Context context) {
		super(context);
	}

	public GestureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Activity activity, WebView webView) {
		this.webView = webView;
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Before init there is no page to forward to; returning false lets the touch reach the
		// views below.
		if (webView == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			swiping = false;
		} else if (!swiping && event.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(event.getX() - downX) > touchSlop
				&& Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY)) {
			// Horizontal travel has passed the touch slop and outweighs the vertical travel, so
			// the gesture counts as a swipe. The page gets a cancel built from this event so it
			// drops any press. The rest of the gesture is held back until the next down.
			swiping = true;
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			webView.dispatchTouchEvent(cancel);
			cancel.recycle();
		}
		if (!swiping) {
			webView.dispatchTouchEvent(event);
		}
		// Consuming every event keeps the whole gesture coming to this view.
		return true;
	}
}
