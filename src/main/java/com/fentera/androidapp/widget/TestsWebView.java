package com.fentera.androidapp.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView for an interactive test page (JavaScript and local files on). The first tap on the page starts
 * the practice: isStartPractice() turns true and the OnClickStartListener is told once.
 */
public class TestsWebView extends WebView {
	private boolean startPractice;
	private OnClickStartListener onClickStart;

	public TestsWebView(Context context) {
		this(context, null);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public TestsWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setAllowFileAccess(true);
		getSettings().setDomStorageEnabled(true);
		// With a WebViewClient set, links load in this view instead of going to a browser app.
		setWebViewClient(new WebViewClient());
	}

	public boolean isStartPractice() {
		return startPractice;
	}

	public void setOnClickStart(OnClickStartListener onClickStart) {
		this.onClickStart = onClickStart;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any release counts, including the end of a scroll. The flag is never reset, so the
		// listener is told at most once per view.
		if (event.getAction() == MotionEvent.ACTION_UP && !startPractice) {
			startPractice = true;
			if (onClickStart != null) {
				onClickStart.onClickStart();
			}
		}
		// The page still gets every touch.
		return super.onTouchEvent(event);
	}

	public interface OnClickStartListener {
		void onClickStart();
	}
}
