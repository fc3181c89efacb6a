/*
 * Adds nothing to TestPageAdapter; each guide page is one view of the given list.
 */
package com.fentera.androidapp.adapter.ucenter;

import android.view.View;

import com.fentera.androidapp.adapter.test.TestPageAdapter;

import java.util.List;

/** The guide pages: a TestPageAdapter. */
public class NavigationViewPagerAdapter extends TestPageAdapter {

	public NavigationViewPagerAdapter(List<View> mListViews) {
		super(mListViews);
	}
}
