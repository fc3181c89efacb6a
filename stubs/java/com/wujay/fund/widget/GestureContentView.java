/*
 * Replacement for the gesture-lock widget's GestureContentView, written for this app: holds one GestureDrawline
 * (the 3x3 grid, see there), centred; setParentView puts it into the screen's container, filling it.
 */
package com.wujay.fund.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class GestureContentView extends FrameLayout {
    private final GestureDrawline drawline;

    public GestureContentView(Context context, boolean isVerify, String password,
            GestureDrawline.GestureCallBack callBack) {
        super(context);
        drawline = new GestureDrawline(context, isVerify, password, callBack);
        addView(drawline, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setParentView(ViewGroup parent) {
        parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Clears the drawing after delay milliseconds. */
    public void clearDrawlineState(long delay) {
        drawline.clearDrawlineState(delay);
    }
}
