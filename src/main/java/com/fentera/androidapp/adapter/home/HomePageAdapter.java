package com.fentera.androidapp.adapter.home;

import android.view.View;

import com.fentera.androidapp.adapter.test.TestPageAdapter;

import java.util.List;

/**
 * TestPageAdapter whose pages may also be removed: setCurUpdatePager names the index where the
 * list changed, and from there on the pager places the pages anew.
 */
public class HomePageAdapter extends TestPageAdapter {

	/**
	 * MAX_VALUE means no index changed, so every page keeps its place.
	 */
	private int curUpdatePager = Integer.MAX_VALUE;

	public HomePageAdapter(List<View> mListViews) {
		super(mListViews);
	}

	public void setCurUpdatePager(int curUpdatePager) {
		this.curUpdatePager = curUpdatePager;
	}

	@Override
	public int getItemPosition(Object object) {
		int index = mListViews.indexOf(object);
		if (index < 0) {
			return POSITION_NONE;
		}
		// Pages before the changed index keep their place, and later ones are given their current
		// index. A page no longer in the list is dropped from the pager.
		return index >= curUpdatePager ? index : POSITION_UNCHANGED;
	}
}
