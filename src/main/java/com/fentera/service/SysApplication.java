package com.fentera.service;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app's open activities, so that sign-out and exit can finish them all at once.
 */
public class SysApplication {

	private static SysApplication instance;
	private final List<Activity> activityList = new ArrayList<Activity>();

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	/** Keeps an opened activity; those already finished are let go. */
	public void addActivity(Activity activity) {
		// Finished activities are dropped on each add, so the list doesn't hold on to them.
		for (Iterator<Activity> it = activityList.iterator(); it.hasNext();) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		// The same activity added twice is kept twice.
		activityList.add(activity);
	}

	/** Finishes every kept activity. */
	public void clear() {
		clearExcept(null);
	}

	/** Finishes every kept activity but the given one, which stays kept. */
	public void clearExcept(Activity except) {
		for (Activity activity : activityList) {
			if (activity != except) {
				activity.finish();
			}
		}
		// finish() removes nothing from the list, so it is emptied here; only except stays.
		activityList.clear();
		if (except != null) {
			activityList.add(except);
		}
	}
}
