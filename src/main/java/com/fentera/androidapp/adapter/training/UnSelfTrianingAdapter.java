/*
 * Lists training tasks, each row showing the task's game icon, name, description and completion
 * percentage. getView always inflates its own fixed row layout, and the resource value given to
 * the constructor is kept as a mode flag: a value of 0 makes the completion label visible.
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
import com.fentera.api.json.training.Task;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class UnSelfTrianingAdapter extends ArrayAdapter<Task> {

	private LayoutInflater _Inflater;
	private Context _context;
	private int _selfTrriang;	
	public UnSelfTrianingAdapter(Context context, int resource,
			List<Task> objects) {

		super(context, resource, objects);
		_Inflater = LayoutInflater.from(context);
		_context = context;
		_selfTrriang = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Task t;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = _Inflater.inflate(R.layout.unselt_tarining_adater_item, null);
			holder.gameIm = (ImageView) convertView.findViewById(R.id.gameIm);
			holder.gameNameTv = (TextView) convertView
					.findViewById(R.id.gameNameTv);
			holder.gameDesc = (TextView) convertView
					.findViewById(R.id.gameDesc);
			holder.completeTV = (TextView) convertView.findViewById(R.id.completeTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		t = (Task) this.getItem(position);
		//自有训练加载
		if(_selfTrriang==0){
			holder.completeTV.setVisibility(View.VISIBLE);
		}
		BitmapUtils utils = new BitmapUtils(_context);
		// xUtils BitmapUtils loads the image from the game's icon URI and sets it on the
		// ImageView.
		utils.display(holder.gameIm, t.getGame().getIconUri());
		holder.gameNameTv.setText(t.getGame().getName());
		holder.gameDesc.setText(t.getGame().getDescription());
		// The completion fraction is multiplied by 100 and concatenated without a cast, so 0.5
		// shows as 50 in the decimal form of the product's type, followed by a percent sign.
		holder.completeTV.setText(t.getComplete()*100+"%");
		return convertView;
	}

	public final class ViewHolder {
		public ImageView gameIm;

		public TextView gameNameTv;

		public TextView gameDesc;
		/**
		 * 完成度
		 */
		private TextView completeTV;
	}
}
