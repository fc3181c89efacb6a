/*
 * Lets the user pick an hour and a minute from two wheels and reports the choice as an "HH:mm"
 * string. The constructor fills the zero-padded labels and docks the window at the bottom at full
 * width. onCreate inflates the layout, injects the wheels, and then bindData positions them at the
 * starting time. Confirming passes the selected labels to the OnClickSure callback and closes the
 * dialog.
 */
package com.fentera.androidapp.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.fentera.androidapp.R;
import com.fentera.androidapp.widget.addressSelector.widget.OnWheelChangedListener;
import com.fentera.androidapp.widget.addressSelector.widget.WheelView;
import com.fentera.androidapp.widget.addressSelector.widget.adapters.ArrayWheelAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 时间选择器
 */
public class TimeDialog extends Dialog implements OnWheelChangedListener {

	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Starting time in "HH:mm" form; only characters 0-1 and 3-4 are read, so it must be at least
	 * five characters long.
	 */
	private String time;

	@ViewInject(R.id.wvHours)
	private WheelView wvHours;

	@ViewInject(R.id.wvMinuets)
	private WheelView wvMinuets;
	/**
	 * Hold the labels "00" to "23" and "00" to "59", so a wheel index equals its numeric value.
	 */
	String[] hours = new String[24];
	String[] minuets = new String[60];
	private OnClickSure onClickSure;

	public TimeDialog(Context context, OnClickSure onClickSure, String time) {
		super(context, R.style.TransparentDialog);
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.onClickSure = onClickSure;
		this.time = time;
		// The arrays are filled before onCreate because bindData hands them to the adapters and
		// parses time against them.
		initHours();
		initMinuets();
		setCancelable(true);
		Window window = this.getWindow();
		window.setWindowAnimations(R.style.admian_dialog_animstyle_bottomIn);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.BOTTOM;
		wl.width = LayoutParams.MATCH_PARENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		window.setAttributes(wl);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = layoutInflater.inflate(R.layout.time_contoller_dialog, null);
		setContentView(view);
		ViewUtils.inject(this, view);
		bindData();
	}

	private void bindData() {
		wvHours.setViewAdapter(new ArrayWheelAdapter<String>(context, hours));
		wvMinuets
				.setViewAdapter(new ArrayWheelAdapter<String>(context, minuets));
		wvHours.setVisibleItems(7);
		wvMinuets.setVisibleItems(7);
		wvHours.setWheelBackground(R.color.color_light_white);
		wvMinuets.setWheelBackground(R.color.color_light_white);
		// Example: time "09:30" selects hour index 9 and minute index 30.
		wvHours.setCurrentItem(getHour(time));
		wvMinuets.setCurrentItem(getMinuet(time));
	}

	/**
	 * 点击确定
	 * 
	 * @param v
	 */
	@OnClick(R.id.rllySure)
	public void onClickrllySure(View v) {
		int i = wvHours.getCurrentItem();
		int j = wvMinuets.getCurrentItem();
		// Joins the labels at the wheel indexes, e.g. indexes 7 and 5 give "07:05".
		onClickSure.onClick(hours[i] + ":" + minuets[j]);
		dismiss();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == wvHours) {
		} else if (wheel == wvMinuets) {
		}
	}

	/**
	 * Returns the index whose label equals the first two characters; an unmatched value such as
	 * "9:" from "9:30" falls back to index 0, and getMinuet does the same for characters 3-4.
	 */
	private int getHour(String time) {
		String s;
		s = time.substring(0, 2);
		for (int i = 0; i < hours.length; i++) {
			if (s.equals(hours[i])) {
				return i;
			}
		}
		return 0;
	}

	private int getMinuet(String time) {
		String s;
		s = time.substring(3, 5);
		for (int i = 0; i < minuets.length; i++) {
			if (s.equals(minuets[i])) {
				return i;
			}
		}
		return 0;
	}

	private void initHours() {
		for (int i = 0; i < 24; i++) {
			String s = "";
			// Values below 10 get a leading zero so every label is two characters long and can
			// match the substrings parsed from time.
			if (i < 10) {
				s += "0";
			}
			s += String.valueOf(i);
			hours[i] = s;
		}
	}

	private void initMinuets() {
		for (int i = 0; i < 60; i++) {
			String s = "";
			if (i < 10) {
				s += "0";
			}
			s += String.valueOf(i);
			minuets[i] = s;
		}
	}

	public interface OnClickSure {
		void onClick(String time);
	}
}
