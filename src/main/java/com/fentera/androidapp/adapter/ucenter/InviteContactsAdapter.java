/*
 * Lists phone contacts, each row with an invite button. The constructor keeps a share link and a
 * registration voucher amount. Clicking a row's button formats them into an invitation message and
 * opens an SMS composer addressed to that contact's number, so the user still sends the message
 * themselves.
 */
package com.fentera.androidapp.adapter.ucenter;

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
import com.fentera.api.json.buddy.PhoneData;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class InviteContactsAdapter extends ArrayAdapter<PhoneData> {

	private Context context;
	private LayoutInflater layoutInflater;
	private final String shareUrl;
	private final double registerAmount;
	public InviteContactsAdapter(Context context, int resource,
			List<PhoneData> objects, String shareUrl, double registerAmount) {
		super(context, resource, objects);
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.shareUrl = shareUrl;
		this.registerAmount = registerAmount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == holder) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.invite_contacts_adapter_item, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.item = getItem(position);
		holder.onRefresh();
		return convertView;
	}

	public class ViewHolder {
		public PhoneData item;
		@ViewInject(R.id.btnInvite)
		public Button btnInvite;
		@ViewInject(R.id.tvName)
		public TextView tvName;
		@OnClick(R.id.btnInvite)
		public void onClickbtnInvite(View cv){
			// The %.0f pattern rounds the amount to no decimals, so 10.0 becomes 10 and 9.6
			// becomes 10; %s then appends the share link at the end of the message.
			String message = "我在使用示例APP进行智力训练，你也来加入吧！注册即送%.0f代金券。%s";
			message = String.format(message, registerAmount, shareUrl);
			sendSmsWithNumber(context, item.getTelNum(), message);
		}
		
		/**
		 * Only the name is bound here; the phone number is read from item at click time, so the
		 * holder's item must be the row's current contact.
		 */
		public void onRefresh(){
			tvName.setText(item.getName());
		}
		
		/**
		 * @功能描述: 发送短信
		 * 
		 * @参数：@param number  接收人手机号码
		 * @参数：@param body  发送短信内容
		 */
		private void sendSmsWithNumber(Context context, String number, String body) {
			// ACTION_SENDTO with an smsto: URI asks an SMS app to compose a message to that
			// number, and the sms_body extra fills in the text; nothing is sent until the user
			// acts in that app.
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
			sendIntent.setData(Uri.parse("smsto:" + number));
			sendIntent.putExtra("sms_body", body);
			context.startActivity(sendIntent);
		}
	}
}
