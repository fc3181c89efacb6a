/*
 * A pull-to-refresh list that hands all loading to a RefreshAdapter: setAdapter links the adapter
 * to this view and calls onInit(0), a pull down calls onInit(1), and a pull up calls onInit(2).
 * The listeners read the adapter field, so it must be set before the user pulls.
 */
package com.fentera.androidapp.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fentera.androidapp.adapter.RefreshAdapter;

@SuppressLint("ShowToast")
public class RefreshListView extends PullToRefreshListView {

	private ListView actualList;
	protected RefreshAdapter<?> adapter;
	protected Boolean isAppendData = false;

	public RefreshListView(Context context) {
		super(context);
		Initial();
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Initial();
	}

	private void Initial() {
		this.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				adapter.onInit(1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				adapter.onInit(2);
			}
		});
	}

	public void setAdapter(RefreshAdapter<?> adapter) {
		super.setAdapter(adapter);
		this.adapter = adapter;
		// Gives the adapter a reference to this view before its first load starts.
		this.adapter.setRefreshListView(this);
		actualList = getRefreshableView();
		actualList.setAdapter(adapter);
		actualList.setOnScrollListener(this);
		this.adapter.onInit(0);
	}

}
