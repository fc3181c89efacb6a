/*
 * Shows a list of strings with a checkbox on each row, and at most one row is checked at a time.
 * selectedPosition starts at 0, so the first row is checked initially. Tapping a row toggles its
 * checkbox, unchecks the previously tracked one, and records the new position, or -1 when the row
 * is toggled off. getPosition reports that value.
 */
package com.fentera.androidapp.adapter.register;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class IdentityAdapter extends ArrayAdapter<String> {
	private int selectedPosition;
	private LayoutInflater layoutInflater;
	private Context context;
	private CheckBox choiceCheckBox;

	public IdentityAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
		this.context = context;
		this.layoutInflater = LayoutInflater.from(this.context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh row is inflated on every call, and ViewUtils.inject binds the annotated fields
		// and the row click handler to it.
		if (true) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.identity_dialog_item, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.itemStr = getItem(position);
		holder.refresh();
		holder.positon = position;
		holder.cbChoice.setChecked(position == selectedPosition);
		// Remembers the selected row's checkbox so a later tap on another row can uncheck it.
		if (position == selectedPosition) {
			choiceCheckBox = holder.cbChoice;
		}
		return convertView;
	}

	public class ViewHolder {
		@ViewInject(R.id.rllyItem)
		private RelativeLayout rllyItem;
		@ViewInject(R.id.tvItem)
		private TextView tvItem;
		@ViewInject(R.id.cbChoice)
		private CheckBox cbChoice;
		public String itemStr;
		private int positon;

		@OnClick(R.id.rllyItem)
		public void onClickrllyItem(View view) {
			cbChoice.setChecked(!cbChoice.isChecked());
			// Tapping the row that is already checked just unchecks it, and selectedPosition
			// becomes -1.
			if (choiceCheckBox != null && !cbChoice.equals(choiceCheckBox)) {
				choiceCheckBox.setChecked(false);
			}
			choiceCheckBox = cbChoice;
			if (cbChoice.isChecked()) {
				selectedPosition = positon;
			} else {
				selectedPosition = -1;
			}
		}

		public void refresh() {
			tvItem.setText(itemStr);
		}
	}

	public int getPosition() {
		return selectedPosition;
	}
}
