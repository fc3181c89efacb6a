package com.fentera.androidapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.fentera.androidapp.R;

/**
 * Side menu: a HorizontalScrollView holding one horizontal LinearLayout with two children, the menu and the
 * content. The menu is as wide as the view less rightPadding (attribute, default 50dp), the content as wide
 * as the view; the menu starts hidden to the left, toggle() slides it in and out, and a drag released past
 * half the menu opens or closes it.
 */
public class SlidingMenu extends HorizontalScrollView {
	private int rightPadding;
	private int menuWidth;
	private boolean isOpen;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingMenu);
		rightPadding = a.getDimensionPixelSize(R.styleable.SlidingMenu_rightPadding,
				(int) (50 * getResources().getDisplayMetrics().density));
		a.recycle();
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Expects exactly one LinearLayout child holding two ViewGroups; any other structure fails
		// these casts.
		LinearLayout wrapper = (LinearLayout) getChildAt(0);
		ViewGroup menu = (ViewGroup) wrapper.getChildAt(0);
		ViewGroup content = (ViewGroup) wrapper.getChildAt(1);
		menuWidth = width - rightPadding;
		// Widths are set before super.onMeasure so the LinearLayout measures with them; for
		// example, 1080 wide with 150 padding gives a 930 menu.
		menu.getLayoutParams().width = menuWidth;
		content.getLayoutParams().width = width;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// Scrolling by menuWidth hides the menu. On a size change the current state is applied
			// again, since menuWidth may have changed.
			scrollTo(isOpen ? 0 : menuWidth, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Every release settles the menu: more than half hidden closes it, otherwise it opens.
			// Returning true skips the scroll view's own fling.
			if (getScrollX() > menuWidth / 2) {
				closeMenu();
			} else {
				openMenu();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public void openMenu() {
		smoothScrollTo(0, 0);
		// isOpen changes at once, before the slide finishes.
		isOpen = true;
	}

	public void closeMenu() {
		smoothScrollTo(menuWidth, 0);
		isOpen = false;
	}

	public void toggle() {
		if (isOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	public boolean getMenuIsOpen() {
		return isOpen;
	}
}
