package com.fentera.androidapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView used for captions and badges (callers only set its text and visibility).
 */
public class BrandTextView extends TextView {

	/**
	 * Both constructors only pass through; the second is the one used when the view is inflated
	 * from XML.
	 */
	public BrandTextView(Context context) {
		super(context);
	}

	public BrandTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
