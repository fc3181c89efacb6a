/*
 * Binds User records to list rows that show a nickname, an avatar and an admin tag, reusing
 * inflated rows through a ViewHolder kept as each row's tag. Tapping a row opens ProfileActivity
 * with the shown user's id as the "userId" extra. The holder's item is refreshed on every bind, so
 * recycled rows open the right profile.
 */
package com.fentera.androidapp.adapter.ucenter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.BaseDataAdapter;
import com.fentera.androidapp.views.ucenter.ProfileActivity;
import com.fentera.androidapp.widget.AsyncImageView;
import com.fentera.po.User;

import java.util.List;

public class MemberListAdapter extends BaseDataAdapter<User> {
	private Context mContext;
	private LayoutInflater mInflater;

	public MemberListAdapter(Context context, List<User> data) {
		super(data);
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are inflated and their child views looked up only on first use; a recycled
		// convertView already carries its holder in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.ucenter_main_user_item, null);
			holder.txtNickName = (TextView) convertView.findViewById(R.id.txtNickName);
			holder.imgAvatar = (AsyncImageView) convertView.findViewById(R.id.img_avatar);
			holder.txtAdminTag = (TextView) convertView.findViewById(R.id.imgAdminTag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		User item = (User) getItem(position);
		// Storing the item on the holder lets the click listener, which reads the tag from the
		// clicked view, find the user shown now rather than the one shown when the row was
		// created.
		holder.item = item;
		holder.txtNickName.setText(getName(item));
		holder.imgAvatar.setImageUrl(item.getAvatarUri());
		// Only an isAdmin value equal to Integer 1 shows the tag; any other value hides it with
		// GONE so it takes no space.
		holder.txtAdminTag.setVisibility(item.getIsAdmin().equals(1) ? View.VISIBLE : View.GONE);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ProfileActivity.class);
				intent.putExtra("userId", ((ViewHolder) v.getTag()).item.getId());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Falls back to the str_no_nick string when the nickname is null or empty, so "" gives the
	 * placeholder.
	 */
	private String getName(User item) {
		String displayName = item.getNickname();
		if (displayName == null || displayName.equals("")) {
			displayName = mContext.getString(R.string.str_no_nick);
		}
		return displayName;
	}

	/**
	 * Caches a row's child views plus its bound User so getView avoids repeated findViewById
	 * calls.
	 */
	public class ViewHolder {
		public User item;
		public TextView txtNickName;
		public AsyncImageView imgAvatar;
		public TextView txtAdminTag;
	}

}
