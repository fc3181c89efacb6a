package com.fentera.androidapp.views.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A home tab: the fragment inflates the layout given to its constructor once and hands the same
 * view back when it is shown again.
 */
public abstract class BaseFragment extends Fragment {

	private int layoutRes;
	private View rootView;
	/** True while the view is built the first time; false once onCreateView returns the kept view. */
	protected boolean isFirstLoad = true;

	public BaseFragment() {
	}

	public BaseFragment(int layoutRes) {
		this.layoutRes = layoutRes;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			// The layout is inflated only once, and later calls return this same view.
			rootView = inflater.inflate(layoutRes, container, false);
		} else {
			isFirstLoad = false;
			// A kept view may still sit in its old container. It must be detached before the new
			// container can add it, or adding it throws.
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
		return rootView;
	}

	/** Reloads the tab's data when the tab is shown again. */
	public abstract void refresh();

	/** The title the home screen shows for this tab. */
	public abstract String getFragmentTitle(Context context);
}
