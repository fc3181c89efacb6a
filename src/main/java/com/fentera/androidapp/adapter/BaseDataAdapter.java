/*
 * Keeps the row data in dataList for subclasses to fill and render; each item's id is simply its
 * position.
 */
package com.fentera.androidapp.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over dataList; subclasses build the rows.
 */
public abstract class BaseDataAdapter<T> extends BaseAdapter {

	protected List<T> dataList;

	public BaseDataAdapter() {
		this(new ArrayList<T>());
	}

	public BaseDataAdapter(List<T> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem still reads dataList directly, so it needs a
		// non-null list and a position below getCount.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
