/*
 * Changes only the entry motion of each newly shown row.
 */
package com.fentera.androidapp.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * SwingBottomInAnimationAdapter whose rows swing in from the right.
 */
public class SwingRightInAnimationAdapter extends SwingBottomInAnimationAdapter {

	public SwingRightInAnimationAdapter(BaseAdapter baseAdapter) {
		super(baseAdapter);
	}

	@Override
	protected Animator getAnimator(View view, ViewGroup parent) {
		// Each row starts one full parent width to the right and slides to 0; with a 1080 px wide
		// list it moves from 1080 to 0.
		return ObjectAnimator.ofFloat(view, "translationX", parent.getWidth(), 0);
	}
}
