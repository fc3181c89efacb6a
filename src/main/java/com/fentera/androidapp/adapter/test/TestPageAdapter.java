package com.fentera.androidapp.adapter.test;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The pages of a ViewPager are the views of the list it is given; it keeps that same list, so
 * pages added to it show after notifyDataSetChanged. (GroupUserAddActivity.AddUserViewPaer does
 * the same for its two pages.)
 */
public class TestPageAdapter extends PagerAdapter {

	protected List<View> mListViews;

	public TestPageAdapter(List<View> mListViews) {
		this.mListViews = mListViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
