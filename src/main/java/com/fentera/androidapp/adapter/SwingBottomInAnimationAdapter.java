package com.fentera.androidapp.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * Wraps an adapter (the rows and the data are its) and swings each row in from below, fading in,
 * the first time the row is shown. Such wrappers may wrap one another.
 */
public class SwingBottomInAnimationAdapter extends BaseAdapter {

	protected final BaseAdapter decoratedAdapter;
	protected ListView listView;
	/**
	 * Highest position animated so far. Nothing in this class lowers it, so a row at or below it
	 * is shown without animation.
	 */
	private int lastAnimatedPosition = -1;

	public SwingBottomInAnimationAdapter(BaseAdapter baseAdapter) {
		this.decoratedAdapter = baseAdapter;
	}

	/** The list the rows swing in; a wrapped animation adapter gets it too. */
	public void setListView(ListView listView) {
		this.listView = listView;
		// Every layer in a chain measures its slide against the same list.
		if (decoratedAdapter instanceof SwingBottomInAnimationAdapter) {
			((SwingBottomInAnimationAdapter) decoratedAdapter).setListView(listView);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = decoratedAdapter.getView(position, convertView, parent);
		// Positions only grow, so a row that scrolls back into view is not animated again.
		if (position > lastAnimatedPosition) {
			lastAnimatedPosition = position;
			AnimatorSet set = new AnimatorSet();
			// The slide distance comes from the list when one is set, else from the parent passed
			// in. For example, a list 800 px high starts the row at translationY 800 and moves it
			// to 0 over 300 ms while alpha goes from 0 to 1.
			set.playTogether(getAnimator(view, listView != null ? listView : parent),
					ObjectAnimator.ofFloat(view, "alpha", 0, 1));
			set.setDuration(300).start();
		}
		return view;
	}

	protected Animator getAnimator(View view, ViewGroup parent) {
		// The row starts one full parent height below its place.
		return ObjectAnimator.ofFloat(view, "translationY", parent.getHeight(), 0);
	}

	@Override
	public int getCount() {
		return decoratedAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return decoratedAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return decoratedAdapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return decoratedAdapter.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		return decoratedAdapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return decoratedAdapter.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return decoratedAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return decoratedAdapter.isEnabled(position);
	}

	/** The list observes the wrapped adapter, so its notifyDataSetChanged reaches the list. */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		decoratedAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		decoratedAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public void notifyDataSetChanged() {
		decoratedAdapter.notifyDataSetChanged();
	}
}
