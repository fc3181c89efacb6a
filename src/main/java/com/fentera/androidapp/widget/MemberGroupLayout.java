/*
 * A linear layout that inflates ucenter_member_group into itself and shows a title and a list of
 * users. setData wraps the given list in the inner adapter. Each row shows the user's avatar and
 * nickname, with a fallback string when the nickname is missing, and tapping a row opens
 * ProfileActivity with that user's id.
 */
package com.fentera.androidapp.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.BaseDataAdapter;
import com.fentera.androidapp.views.ucenter.ProfileActivity;
import com.fentera.po.User;
import com.fentera.service.AuthorizeService;

import java.util.List;

public class MemberGroupLayout extends LinearLayout {

	private ListView lvGroupUser;
	private TextView tvTitle;
	private TextView tvAddUser;
	private String title;
	private List<User> memberList;
	private MemberListAdapter adapter;
	private AuthorizeService authorizeService;
	private LayoutInflater inflater;
	private View _superView;

	public MemberGroupLayout(Context context) {
		super(context);
		initialize();
	}

	public MemberGroupLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public MemberGroupLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
		inflater = LayoutInflater.from(getContext());
		// Inflated without attaching so the layout params come from this parent, then added
		// explicitly as the only child view it adds.
		_superView = inflater.inflate(R.layout.ucenter_member_group, this, false);
		tvTitle = (TextView) _superView.findViewById(R.id.tvTitle);
		lvGroupUser = (ListView) _superView.findViewById(R.id.lvGroupUser);
		addView(_superView);
	}

	public void setTitle(String title) {
		this.title = title;
		this.tvTitle.setText(this.title);
	}

	public void setData(List<User> memberList) {
		this.memberList = memberList;
		// Each call builds a new adapter that holds the caller's list itself, not a copy.
		adapter = new MemberListAdapter(getContext(), this.memberList);
		lvGroupUser.setAdapter(adapter);
	}

	public class MemberListAdapter extends BaseDataAdapter<User> {

		public class ViewHolder {

			public AsyncImageView imgAvatar;
			public TextView tvNickName;
			public User item;
		}

		private Context context;
		private LayoutInflater mInflater;
		private Boolean isEditable = false;

		public MemberListAdapter(Context context, List<User> memberList) {
			this.context = context;
			mInflater = LayoutInflater.from(this.context);
			dataList = memberList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// View holder pattern: a recycled row reuses the views found through its tag and skips
			// inflating and lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.ucenter_group_user_item, null);
				holder.imgAvatar = (AsyncImageView) convertView
						.findViewById(R.id.imgAvatar);
				holder.tvNickName = (TextView) convertView
						.findViewById(R.id.tvNickName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			User item = (User) getItem(position);
			// The item is refreshed on every bind, so a recycled row's click opens the user now
			// shown, not the one it was first built for.
			holder.item = item;
			holder.imgAvatar.setImageUrl(item.getAvatarUri(), true);
			holder.tvNickName.setText(getName(item));
			
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The clicked view is the row itself, so its tag is this row's holder.
					ViewHolder holder = (ViewHolder)v.getTag();
					Intent intent = new Intent(v.getContext(),ProfileActivity.class);
					intent.putExtra("userId", holder.item.getId());
					v.getContext().startActivity(intent);
				}
			});

			return convertView;
		}

		private String getName(User item) {
			String displayName = item.getNickname();
			// Null or empty nicknames display the str_no_nick string instead.
			if (displayName == null || displayName.equals("")) {
				displayName = MemberGroupLayout.this.getContext().getString(R.string.str_no_nick);
			}
			return displayName;
		}
		
		/**
		 * Only swaps the list; the caller has to call notifyDataSetChanged for the rows to update.
		 */
		public void setData(List<User> memberList) {
			this.dataList = memberList;
		}
	}
}
