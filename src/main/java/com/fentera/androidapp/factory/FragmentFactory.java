/*
 * Keeps one fragment per main-screen menu id in a static map, creating it the first time
 * getInstanseById asks for it and returning that same instance on every later call. clearAll
 * empties the map, so the next request for each id builds a new fragment. resetFragment calls
 * refresh on every fragment created so far, and the map is shared by all callers in the process.
 */
package com.fentera.androidapp.factory;

import android.annotation.SuppressLint;
import android.content.Context;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.fragment.BaseFragment;
import com.fentera.androidapp.views.fragment.FrendsFragment;
import com.fentera.androidapp.views.fragment.TestFragment;
import com.fentera.androidapp.views.fragment.TrainingFragment;
import com.fentera.androidapp.views.fragment.UCenterFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment工厂
 */
@SuppressLint("UseSparseArrays")
public class FragmentFactory {

	/**
	 * Keys are R.id menu ids, and each key gets its fragment when that id is first requested.
	 */
	private static Map<Integer, BaseFragment> fragmentMap = new HashMap<Integer, BaseFragment>();

	/**
	 * 清除所有实例
	 */
	public static void clearAll() {
		fragmentMap.clear();
	}

	/**
	 * 获取Fragment
	 * 
	 * @param id
	 * @param context
	 * @return
	 */
	public static BaseFragment getInstanseById(int id, Context context) {
		BaseFragment fragment = null;
		// An id that matches none of the cases leaves fragment as null, and null is returned.
		switch (id) {
		// 分享
		case R.id.main_fragment_frends:
			// The instance is created only when the key is absent, so later calls for the same id
			// get back the cached fragment.
			if (!fragmentMap.containsKey(R.id.main_fragment_frends)) {
				fragmentMap
						.put(R.id.main_fragment_frends, new FrendsFragment());
			}
			fragment = fragmentMap.get(R.id.main_fragment_frends);
			break;
		// 测试
		case R.id.main_fragment_test:
			if (!fragmentMap.containsKey(R.id.main_fragment_test)) {
				fragmentMap.put(R.id.main_fragment_test, new TestFragment());
			}
			fragment = fragmentMap.get(R.id.main_fragment_test);
			break;
		// 训练
		case R.id.main_fragment_training:
			if (!fragmentMap.containsKey(R.id.main_fragment_training))
				fragmentMap.put(R.id.main_fragment_training,
						new TrainingFragment());
			fragment = fragmentMap.get(R.id.main_fragment_training);
			break;
		// 我
		case R.id.main_fragment_ucenter:
			if (!fragmentMap.containsKey(R.id.main_fragment_ucenter))
				fragmentMap.put(R.id.main_fragment_ucenter,
						new UCenterFragment());
			fragment = fragmentMap.get(R.id.main_fragment_ucenter);
			break;
		}
		return fragment;
	}

	/**
	 * Only fragments already in the map are refreshed; ids never requested have no instance to
	 * refresh.
	 */
	public static void resetFragment() {
		for (Map.Entry<Integer, BaseFragment> fragmentEntry : fragmentMap
				.entrySet()) {
			fragmentEntry.getValue().refresh();
		}
	}
}
