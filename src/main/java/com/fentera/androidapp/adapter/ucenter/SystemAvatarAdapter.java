/*
 * Shows built-in avatar images whose drawable resource ids are supplied as an array or a list.
 * getView inflates a row, lets xUtils inject the image view into a new holder and stores the row's
 * resource id on it. refresh then decodes that resource into a Bitmap with the outer adapter's
 * context and sets it on the view.
 */
package com.fentera.androidapp.adapter.ucenter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fentera.androidapp.R;
import com.fentera.androidapp.widget.AsyncImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class SystemAvatarAdapter extends ArrayAdapter<Integer> {

	private LayoutInflater layoutInflater;
	private Context context;

	public SystemAvatarAdapter(Context context, int resource, Integer[] objects) {
		super(context, resource, objects);
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Same as the array constructor, but the adapter is backed by the given list.
	 */
	public SystemAvatarAdapter(Context context, int resource, List<Integer> objects) {
		super(context, resource, objects);
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 每次都重新创建视图，不复用缓存
		ViewHolder holder = null;
		if (true) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.system_avatar_item, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getItem returns an Integer that is unboxed into resourceId.
		holder.resourceId = getItem(position);
		holder.refresh();
		return convertView;
	}

	public class ViewHolder {
		@ViewInject(R.id.asyimAvatar)
		public AsyncImageView asyimAvatar;
		public int resourceId;

		/**
		 * Decodes the whole resource on every call. Because getView builds a new holder each time,
		 * each display of a row decodes its bitmap again.
		 */
		private void refresh() {
			Resources resources = context.getResources();
			Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);
			asyimAvatar.setImageBitmap(bitmap);
		}
	}

}
