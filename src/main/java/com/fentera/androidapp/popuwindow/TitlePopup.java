/*
 * Builds its whole content once in the constructor: a white ListView inside a full-size
 * FrameLayout backdrop. The inner adapter reads the shared actions list, so addAction makes new
 * entries appear. A tap on a row or on the backdrop dismisses the popup. Only a row tap reaches
 * the listener.
 */
package com.fentera.androidapp.popuwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down menu under a title-bar button: a list of ActionItems over a dimmed backdrop; choosing an item
 * closes it and tells the OnItemOnClickListener the item and its position (in the order they were added).
 */
public class TitlePopup extends PopupWindow {
	private final Context context;
	/**
	 * Insertion order is display order, so a row's position indexes straight into this list.
	 */
	private final List<ActionItem> actions = new ArrayList<ActionItem>();
	private OnItemOnClickListener itemOnClickListener;
	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return actions.size();
		}

		@Override
		public Object getItem(int position) {
			return actions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as a TextView, so every attribute is set again for each
			// position.
			TextView text = convertView == null ? new TextView(context) : (TextView) convertView;
			// 12 dp converted to pixels; at density 2.0 this gives (int) 24.0 = 24 px of padding
			// on each side.
			int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
			text.setPadding(padding, padding, padding, padding);
			text.setTextSize(16);
			text.setText(actions.get(position).mTitle);
			text.setTextColor(actions.get(position).mTextColor);
			return text;
		}
	};

	public TitlePopup(Context context, int width, int height) {
		super(context);
		this.context = context;
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		setOutsideTouchable(true);
		// Semi-transparent black behind the list. Together with focusable and outside-touchable,
		// PopupWindow needs a background to dismiss on outside touches.
		setBackgroundDrawable(new ColorDrawable(0x66000000));
		FrameLayout backdrop = new FrameLayout(context);
		// Taps on the dimmed area around the list close the menu without telling the listener.
		backdrop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		ListView list = new ListView(context);
		list.setBackgroundColor(Color.WHITE);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup closes first. A listener that reopens or changes the popup then acts
				// on a dismissed window.
				dismiss();
				if (itemOnClickListener != null) {
					itemOnClickListener.onItemClick(actions.get(position), position);
				}
			}
		});
		backdrop.addView(list, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		setContentView(backdrop);
	}

	public void addAction(ActionItem action) {
		actions.add(action);
		// Without this notify, an item added after the list was first drawn would not appear.
		adapter.notifyDataSetChanged();
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		this.itemOnClickListener = onItemOnClickListener;
	}

	public void show(View anchor) {
		// Drops the popup down from the anchor's bottom-left corner.
		showAsDropDown(anchor);
	}

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}
}
