/*
 * getItem fills a reused or new view with the text of one array element; observers are kept in a
 * DataSetObservable.
 */
package com.fentera.androidapp.widget.addressSelector.widget.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array: each item shows String.valueOf(item), in a plain centred TextView or in the
 * TextView itemTextResource of the layout itemResource.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private final Context context;
	private final T[] items;
	private final int itemResource;
	private final int itemTextResource;
	private final DataSetObservable observable = new DataSetObservable();

	public ArrayWheelAdapter(Context context, T[] items) {
		this(context, items, 0, 0);
	}

	public ArrayWheelAdapter(Context context, T[] items, int itemResource, int itemTextResource) {
		this.context = context;
		this.items = items;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// WheelView skips a null view, leaving that row blank.
		if (index < 0 || index >= items.length) {
			return null;
		}
		if (convertView == null) {
			if (itemResource != 0) {
				// Inflated without attaching to a parent; WheelView passes null as the parent.
				convertView = LayoutInflater.from(context).inflate(itemResource, parent, false);
			} else {
				TextView text = new TextView(context);
				text.setGravity(Gravity.CENTER);
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				text.setTextColor(Color.DKGRAY);
				text.setSingleLine();
				// Padding is in pixels, not dp.
				text.setPadding(0, 12, 0, 12);
				convertView = text;
			}
		}
		// With itemTextResource 0 the view itself must be a TextView, as the built-in one is;
		// otherwise the text view is looked up inside the layout.
		TextView text = (TextView) (itemTextResource == 0 ? convertView : convertView.findViewById(itemTextResource));
		// A null element shows as the text "null".
		text.setText(String.valueOf(items[index]));
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// Returns the given view unchanged, null included.
		return convertView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
