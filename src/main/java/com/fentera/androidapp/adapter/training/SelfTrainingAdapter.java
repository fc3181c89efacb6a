/*
 * Binds TrainingGame entries to rows with an icon, name and description, and reuses recycled rows
 * through a ViewHolder. The resource argument given to the constructor is also kept as a mode
 * flag, and when it equals 1 every row hides its completion label.
 */
package com.fentera.androidapp.adapter.training;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.api.json.training.TrainingGame;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class SelfTrainingAdapter extends ArrayAdapter<TrainingGame> {
	private LayoutInflater _Inflater;
	private Context _context;

	/** 标志--自我训练 */
	private int _selfTrriang;

	public SelfTrainingAdapter(Context context, int resource, List<TrainingGame> objects) {
		super(context, resource, objects);
		_Inflater = LayoutInflater.from(context);
		_context = context;
		// The value passed to super as a resource id is also stored here as the mode flag that
		// getView compares with 1.
		_selfTrriang = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// 从xml表中加载要生成viewItem模板，然后返回模板。
			convertView = _Inflater.inflate(R.layout.unselt_tarining_adater_item, null);

			holder.gameIm = (ImageView) convertView.findViewById(R.id.gameIm);
			holder.gameNameTv = (TextView) convertView.findViewById(R.id.gameNameTv);
			holder.gameDesc = (TextView) convertView.findViewById(R.id.gameDesc);
			holder.completeTv = (TextView) convertView.findViewById(R.id.completeTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TrainingGame trianing = getItem(position);
		// 自我训练不展示完成情况
		if (_selfTrriang == 1) {
			holder.completeTv.setVisibility(View.GONE);
		}
		BitmapUtils bitmapUtils = new BitmapUtils(_context);

		// A new BitmapUtils is created on each bind and loads the game's icon URI into the row's
		// image.
		bitmapUtils.display(holder.gameIm, trianing.getIconUri());

		holder.gameNameTv.setText(trianing.getName());
		holder.gameDesc.setText(trianing.getDescription());
		return convertView;
	}

	public final class ViewHolder {

		public ImageView gameIm;
		public TextView gameNameTv;
		/** 完成情况 */
		public TextView completeTv;

		public TextView gameDesc;

	}
}
