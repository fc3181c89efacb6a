/*
 * Lists contact entries, each with a phone name and, for some, an app nickname, plus an invite
 * button and a divider. The resource argument doubles as a mode flag: only 2 shows the invite
 * button. Pressing it opens an SMS draft for entries with flag 1, and otherwise sends a buddy-add
 * request and relabels the button on success.
 */
package com.fentera.androidapp.adapter.frends;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.buddy.Match;
import com.fentera.api.request.BuddyRequest;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class PhoneFrendsAdapter extends ArrayAdapter<Match> {

	private Context context;
	private LayoutInflater layoutInflater;
	private int flag;

	public PhoneFrendsAdapter(Context context, int resource,List<Match> objects) {
		super(context, resource, objects);
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		// The layout resource id passed to the superclass is also kept as the mode flag that
		// refresh compares with 2.
		this.flag = resource;
	}

	public class ViewHolder {
		public Match matchItem;

		@ViewInject(R.id.tvName)
		public TextView tvName;
		@ViewInject(R.id.tvNick)
		public TextView tvNick;
		@ViewInject(R.id.btnInvite)
		public Button btnInvite;

		@ViewInject(R.id.bottomLine)
		public View bottomLine;

		@OnClick(R.id.btnInvite)
		public void onClickInvite(View view) {
			// Flag 1 gets an SMS invitation built from the contact's phone name; every other value
			// sends a buddy-add request instead.
			if (matchItem.getAzyFlag() == 1) {
				String msgBody = matchItem.getPhoneName() + "邀请请您加入爱智游大家庭！http://invite.example/";
				sendSmsWithNumber(context, matchItem.getPhoneNum(), msgBody);
			} else {
				inviteFrends();
			}
		}

		private void sendSmsWithNumber(Context context, String number,
				String body) {
			// ACTION_SENDTO with an smsto: URI opens a messaging app with the number and sms_body
			// prefilled; the user still sends it.
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
			sendIntent.setData(Uri.parse("smsto:" + number));
			sendIntent.putExtra("sms_body", body);
			context.startActivity(sendIntent);
		}

		private void inviteFrends() {
			UserAuth authService = AuthorizeServiceImpl.getInstance(context).getUserAuth();
			BuddyRequest request = new BuddyRequest(context);
			request.buddyAdd(authService.getUserToken(), authService.getUserId(), 
					this.matchItem.getUserId(), new AsyncRequestCallback<BaseJson>() {
						@Override
						public void onSuccess(BaseJson obj) {
							// Success is shown only by changing the button label to "已邀请"
							// (invited).
							btnInvite.setText("已邀请");
						}

						@Override
						public void onError(Integer errorCode, String errorMsg) {
							new UAlertDialog(context).setMessage(errorMsg).show();
						}
					});

		}

		public void refresh() {
			tvName.setText(this.matchItem.getPhoneName());
			// Only flag 2 shows the nickname line, prefixed with a fixed label.
			if (matchItem.getAzyFlag() == 2) {
				tvNick.setVisibility(View.VISIBLE);
				tvNick.setText("爱自游:" + this.matchItem.getName());
			} else {
				tvNick.setVisibility(View.GONE);
			}
			if (PhoneFrendsAdapter.this.flag == 2) {
				btnInvite.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the button's space, so rows line up in both
				// modes.
				btnInvite.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (null == viewHolder) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.phone_frends_list_item,null);
			ViewUtils.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.matchItem = this.getItem(position);
		viewHolder.refresh();
		// The divider is hidden on the last row only; with 5 items, position 4 hides it.
		if (position == getCount() - 1) {
			viewHolder.bottomLine.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.bottomLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

}
