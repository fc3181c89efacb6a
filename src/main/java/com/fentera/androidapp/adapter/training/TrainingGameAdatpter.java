/*
 * Shows one record per row by inflating the item layout or reusing a recycled one and filling its
 * three text fields from the record at that position.
 */
package com.fentera.androidapp.adapter.training;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.api.json.training.TrainingRecord.Record;

import java.util.List;

/**
 * One day's game records in the training detail: name, score and description (HTML) of each.
 * The row is training_game_detail_item whatever resource the caller gives.
 */
public class TrainingGameAdatpter extends ArrayAdapter<Record> {

	public TrainingGameAdatpter(Context context, int resource, List<Record> objects) {
		super(context, R.layout.training_game_detail_item, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView keeps the previous record's text, so every field is set again
		// below for each row.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.training_game_detail_item, parent, false);
		}
		// The record comes from the list passed to the constructor. The score is turned into text
		// with String.valueOf. A null description becomes empty text instead of going through
		// Html.fromHtml.
		Record item = getItem(position);
		((TextView) convertView.findViewById(R.id.tvName)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.tvScore)).setText(String.valueOf(item.getScore()));
		((TextView) convertView.findViewById(R.id.tvDes)).setText(
				item.getDescription() == null ? "" : Html.fromHtml(item.getDescription()));
		return convertView;
	}
}
