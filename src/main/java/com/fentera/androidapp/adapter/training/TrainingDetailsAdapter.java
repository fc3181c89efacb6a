/*
 * Shows day entries, each a String array holding a weekday label at index 0 and a date at index 1,
 * and highlights the entry at selectPosition with a selected background and white text. Position 0
 * is highlighted until setSelectPosition is called.
 */
package com.fentera.androidapp.adapter.training;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentera.androidapp.R;

import java.util.List;

public class TrainingDetailsAdapter extends ArrayAdapter<String[]> {
	private Context context;
	private LayoutInflater layoutInflater;
	private int selectPosition = 0;

	public TrainingDetailsAdapter(Context context, int resource, List<String[]> list) {
		super(context, resource, list);
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call instead of reusing convertView, so no row carries
		// over the highlighted styling of another position.
		View view = layoutInflater.inflate(R.layout.h_liseview_trianing_detail_item, null);

		TextView tvWeek = (TextView) view.findViewById(R.id.tvWeek);
		TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
		// Each array must hold at least two elements, since indexes 0 and 1 are both read.
		tvWeek.setText(getItem(position)[0]);
		tvDate.setText(getItem(position)[1]);

		if (selectPosition == position) {

			LinearLayout lllyItem = (LinearLayout) view.findViewById(R.id.lllyItem);

			lllyItem.setBackgroundResource(R.drawable.date_select_bg);
			tvWeek.setTextColor(Color.WHITE);
			tvDate.setTextColor(Color.WHITE);
		}

		return view;
	}

	/**
	 * Takes effect only on the next getView calls; nothing here redraws the list.
	 */
	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;

	}

}
