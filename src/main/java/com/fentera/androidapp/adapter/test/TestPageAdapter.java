package com.fentera.androidapp.adapter.test;

import android.view.View;
import android.view.ViewGroup;

import com.fentera.androidapp.views.ucenter.GroupUserAddActivity;

import java.util.List;

/**
 * The pages of a ViewPager are the views of the list it is given (GroupUserAddActivity's pager
 * adapter), which may also take pages off the pager. It keeps that same list, so pages added to
 * it show after notifyDataSetChanged.
 */
public class TestPageAdapter extends GroupUserAddActivity.AddUserViewPaer {

	protected List<View> mListViews;

	public TestPageAdapter(List<View> mListViews) {
		super(mListViews);
		// This is the same list the superclass was given, so subclasses see the live pages.
		this.mListViews = mListViews;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the container loses the view; mListViews still holds it.
		container.removeView((View) object);
	}
}
