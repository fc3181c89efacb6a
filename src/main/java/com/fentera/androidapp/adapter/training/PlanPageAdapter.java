package com.fentera.androidapp.adapter.training;

import android.view.View;

import com.fentera.androidapp.adapter.test.TestPageAdapter;

import java.util.List;

/** The day pages of the training detail: a TestPageAdapter. */
public class PlanPageAdapter extends TestPageAdapter {

	/**
	 * This adds nothing to TestPageAdapter; the pages are the views passed in.
	 */
	public PlanPageAdapter(List<View> mListViews) {
		super(mListViews);
	}
}
