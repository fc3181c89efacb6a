/*
 * Shows a horizontal row of member avatars from a list of User objects and draws a highlight
 * behind the selected position. Each call to getView builds a new holder, binds it through
 * onRefresh and records it in allHolderMap under its position. setSelectedPosition then repaints
 * the highlight on those recorded views without rebinding them. notifyDataSetChanged empties the
 * map, and views re-enter it only as getView runs again. A user whose id is -1 is drawn as an add
 * tile instead of an avatar.
 */
package com.fentera.androidapp.adapter.ucenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.fentera.androidapp.R;
import com.fentera.androidapp.widget.AsyncImageView;
import com.fentera.po.User;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MemberHorizonListViewAdapter extends ArrayAdapter<User> {

	/**
	 * Maps a position to the holder last built for it. getView replaces the entry each time a
	 * position is drawn, so only the newest holder per position has its highlight changed by
	 * setSelectedPosition.
	 */
	private Map<Integer, ViewHolder> allHolderMap = new HashMap<Integer, ViewHolder>();

	/**
	 * Starts at 0, so the first item is highlighted before any call to setSelectedPosition.
	 */
	private int selectPosition = 0;

	private Context context;

	private LayoutInflater layoutInflater;

	public MemberHorizonListViewAdapter(Context context, int resource, List<User> objects) {
		super(context, resource, objects);
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Stores the position first, so views drawn later pick it up in onRefresh, then repaints every
	 * recorded holder. For example, moving from 0 to 2 clears holder 0 and highlights holder 2. A
	 * position with no recorded holder changes only when it is next drawn.
	 */
	public void setSelectedPosition(int position) {
		selectPosition = position;
		Iterator<Map.Entry<Integer, ViewHolder>> iterator = allHolderMap.entrySet().iterator();
		Map.Entry<Integer, ViewHolder> kv = null;
		while (iterator.hasNext()) {
			kv = iterator.next();
			if (kv.getKey().equals(selectPosition)) {
				kv.getValue().rllyAvatar.setBackgroundResource(R.drawable.img_my_current);
			} else {
				kv.getValue().rllyAvatar.setBackgroundColor(0x00000000);
			}
		}
	}

	/**
	 * 获取绘制为ListView样式的View
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 每次都重新创建视图，不复用缓存
		ViewHolder holder = null;
		if (true) {
			holder = new ViewHolder();
			// 输入展示的xml
			convertView = layoutInflater.inflate(R.layout.member_horizon_adapter_item, null);
			// 初始化
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			// 取出ViewHolder
			holder = (ViewHolder) convertView.getTag();
		}
		// 绘制界面
		holder.item = getItem(position);
		holder.position = position;

		holder.onRefresh();
		// Registered after onRefresh so that later calls to setSelectedPosition can reach this
		// row's view.
		allHolderMap.put(position, holder);
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Drops holders recorded for the old data, so setSelectedPosition does not repaint views
		// bound to items that may have moved.
		allHolderMap.clear();
	}
	/**
	 * ViewHolder
	 */
	public class ViewHolder {
		@ViewInject(R.id.rllyAvatarBg)
		public RelativeLayout rllyAvatarBg;
		@ViewInject(R.id.asyAvatar)
		public AsyncImageView asyAvatar;
		@ViewInject(R.id.rllyAvatar)
		public RelativeLayout rllyAvatar;
		public User item;
		public int position;

		/**
		 * An id of -1 shows the add icon on a fully transparent background instead of loading an
		 * avatar. The highlight is applied afterwards in both cases, based on selectPosition.
		 */
		public void onRefresh() {
			if (item.getId() != -1) {
				rllyAvatarBg.setBackgroundResource(R.drawable.bg_profile_avatar);
				asyAvatar.setImageUrl(item.getAvatarUri());
			} else {
				rllyAvatarBg.setBackgroundColor(0x00000000);
				asyAvatar.setImageResource(R.drawable.ic_my_add);
			}
			if (selectPosition == position) {
				rllyAvatar.setBackgroundResource(R.drawable.img_my_current);

			} else {
				rllyAvatar.setBackgroundColor(0x00000000);
			}

		}
	}

}
