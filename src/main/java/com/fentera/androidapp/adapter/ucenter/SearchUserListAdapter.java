/*
 * Shows user search results with an avatar, nickname, id and a request button, and sends the
 * request that the button stands for. getView binds each row and disables the button for users
 * already in the family group (accountFlag 2) or already invited as buddies (buddyFlag 2). onClick
 * takes the holder from the button's tag and chooses between an account invite run on an AsyncTask
 * and a buddy-add request with a callback. Both paths disable the button while the request is
 * pending. When it completes they touch the row only if the holder still shows the same user, and
 * they record successful ids in requestMap.
 */
package com.fentera.androidapp.adapter.ucenter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.BaseDataAdapter;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.widget.AsyncImageView;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.account.InviteJson;
import com.fentera.api.json.user.SearchResult;
import com.fentera.api.request.AccountRequest;
import com.fentera.api.request.BuddyRequest;
import com.fentera.po.User;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;

import java.util.HashMap;
import java.util.List;

public class SearchUserListAdapter extends BaseDataAdapter<SearchResult.SearchUser> implements View.OnClickListener {

	/**
	 * Keys are user ids as strings, set to true once a request for that user succeeds. This class
	 * only writes to the map.
	 */
	private HashMap<String, Boolean> requestMap = new HashMap<String, Boolean>();

	private LayoutInflater mInflater;
	private Context mContext;

	public SearchUserListAdapter(Context con, List<SearchResult.SearchUser> searchResultList) {
		super(searchResultList);
		this.mContext = con;
		this.mInflater = LayoutInflater.from(con);
	}

	@Override
	public View getView(int location, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row keeps its holder in the tag, so the findViewById lookups run once per
		// inflated view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.ucenter_group_user_item, null);
			holder.imgAvatar = (AsyncImageView) convertView.findViewById(R.id.imgAvatar);
			holder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
			holder.tvIQCode = (TextView) convertView.findViewById(R.id.tvIQCode);
			holder.btnEdit = (Button) convertView.findViewById(R.id.btnEdit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearchResult.SearchUser item = (SearchResult.SearchUser) getItem(location);
		holder.item = item;
		holder.imgAvatar.setImageUrl(item.getAvatarUri(), true);
		holder.tvNickName.setText(getName(item));
		holder.tvIQCode.setText("IQ号:" + item.getId());
		// Text, visibility, enabled state and listener are reset on every bind, because a recycled
		// row may still carry the state of another user's button.
		holder.btnEdit.setText(R.string.str_request);
		holder.btnEdit.setVisibility(View.VISIBLE);
		holder.btnEdit.setEnabled(true);
		holder.btnEdit.setOnClickListener(this);
		holder.btnEdit.setTag(item.getId());
		// onClick casts the button's tag to ViewHolder, so the holder must be the last value set
		// as the tag.
		holder.btnEdit.setTag(holder);
		// accountFlag is checked first, so a user with both flags at 2 gets the family-group label
		// rather than the requested text.
		if (item.getAccountFlag() == 2) {
			holder.btnEdit.setEnabled(false);
			holder.btnEdit.setText("家庭组成员");
		} else if (item.getBuddyFlag() == 2) {
			// 邀请过好友
			holder.btnEdit.setEnabled(false);
			holder.btnEdit.setText(R.string.str_requested);
		}
		return convertView;
	}

	/**
	 * Falls back to the str_no_nick string when the nickname is null or empty.
	 */
	private String getName(SearchResult.SearchUser item) {
		String displayName = item.getNickname();
		if (displayName == null || displayName.equals("")) {
			displayName = mContext.getResources().getString(R.string.str_no_nick);
		}
		return displayName;
	}

	public class ViewHolder {
		public SearchResult.SearchUser item;
		public AsyncImageView imgAvatar;
		public TextView tvNickName;
		public TextView tvIQCode;
		public Button btnEdit;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnEdit:
			ViewHolder holder = (ViewHolder) view.getTag();
			// If either flag is 0, the account invite is sent. The buddy-add request is sent only
			// when both flags are nonzero; for example, buddyFlag 0 with accountFlag 1 sends the
			// invite.
			if (holder.item.getBuddyFlag() == 0 || holder.item.getAccountFlag() == 0) {
				sendRequest(holder);
			} else {
				sendAddBuddyRequest(holder);
			}
			break;
		}
	}

	private void sendAddBuddyRequest(final ViewHolder holder) {
		final SearchResult.SearchUser item = holder.item;
		// The button is disabled and shows the requesting text before the call goes out, so
		// repeated taps cannot send the request twice while it is pending.
		holder.btnEdit.setEnabled(false);
		holder.btnEdit.setText(R.string.str_requesting);
		BuddyRequest buddyRequest = new BuddyRequest(mContext);
		UserAuth auth = AuthorizeServiceImpl.getInstance(mContext).getUserAuth();
		// Sends the stored user token and user id along with the target user's id.
		buddyRequest.buddyAdd(auth.getUserToken(), auth.getUserId(), item.getId(),
				new AsyncRequestCallback<BaseJson>() {

					@Override
					public void onSuccess(BaseJson obj) {
						// Compares by identity because getView may rebind this holder to another
						// user while the request is in flight. In that case only requestMap is
						// updated.
						if (holder.item == item) {
							holder.btnEdit.setText(R.string.str_requested);
						}
						requestMap.put("" + item.getId(), true);
					}

					@Override
					public void onError(Integer code, String msg) {
						// Shows the server's message. The button is restored only when the row
						// still shows the same user.
						new UAlertDialog(mContext).setMessage(msg).show();
						if (holder.item == item) {
							holder.btnEdit.setText(R.string.str_request);
							holder.btnEdit.setEnabled(true);
						}
					}
				});
	}

	/**
	 * 发送请求
	 */
	private void sendRequest(final ViewHolder holder) {
		final SearchResult.SearchUser item = holder.item;
		holder.btnEdit.setEnabled(false);
		holder.btnEdit.setText(R.string.str_requesting);
		// The invite runs in doInBackground, off the UI thread, and its result is handled in
		// onPostExecute on the UI thread.
		new AsyncTask<String, Void, InviteJson>() {

			@Override
			protected InviteJson doInBackground(String... params) {
				// The target id reaches the task as a string in params and is parsed back here.
				Integer requestId = Integer.valueOf(params[0]);
				AccountRequest request = new AccountRequest(mContext);
				UserAuth auth = AuthorizeServiceImpl.getInstance(mContext).getUserAuth();
				User user = AuthorizeServiceImpl.getInstance(mContext).getCurrentUser();
				// The invite also sends the current user's account id, read from
				// AuthorizeServiceImpl on the background thread.
				return request.invite(auth.getUserToken(), auth.getUserId(), user.getAccountId(), requestId);
			}

			@Override
			protected void onPostExecute(InviteJson inviteJson) {
				// Success means a non-null response with code 0. A null response shows the
				// str_request_error text, and any other failure shows the server's message.
				if (inviteJson != null && inviteJson.getCode().equals(0)) {
					if (holder.item == item) {
						holder.btnEdit.setText(R.string.str_requested);
					}
					requestMap.put("" + item.getId(), true);
				} else {
					String errorMessage = mContext.getResources().getString(R.string.str_request_error);
					if (inviteJson != null) {
						errorMessage = inviteJson.getMsg();
					}
					new UAlertDialog(mContext).setMessage(errorMessage).show();
					if (holder.item == item) {
						holder.btnEdit.setText(R.string.str_request);
						holder.btnEdit.setEnabled(true);
					}
				}
			}
		}.execute(new String[] { String.valueOf(holder.item.getId()) });
	}

}
