/*
 * Second step of binding a phone, where the user enters the SMS code. The phone number and SMS key
 * come from the "model" map sent by the first step. A 60-second countdown disables the resend
 * button, and a background Timer posts the countdown ticks to a main-thread Handler that updates
 * the button. Resending runs SendSMSTask, which replaces smsKey. BindPhoneTask sends the token,
 * user id, phone, code and key, and opens BindPhoneS3Activity on success.
 */
package com.fentera.androidapp.views;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.api.json.system.BindPhoneJson;
import com.fentera.api.json.system.SendSmsJson;
import com.fentera.api.request.SystemRequest;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.po.User;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 输入验证码（用于绑定）
 */
public class BindPhoneS2Activity extends BaseActivity {

	private final int MAX_SMSCODE_LENGTH = 6;
	protected static final int SEND_SMS_TIME_REST = 1;
	protected static final int SET_BUTTON_SMS_ENABLED = 2;
	protected static final int SET_BUTTON_SMS_DISABLED = 3;

	private Button btnSendSMS;
	@ViewInject(R.id.edtSmsCode)
	private EditText edtSmsCode;
	private ProgressDialog progressDialog;

	private String phoneNum; // 手机号

	private String smsKey; // 短信密钥

	/**
	 * The timer thread cannot touch views, so it sends messages here and the handler changes the
	 * button on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_SMS_TIME_REST:
				// arg1 holds the seconds left.
				btnSendSMS.setText(msg.arg1 + "s");
				break;
			case SET_BUTTON_SMS_ENABLED:
				btnSendSMS.setText("重新发送");
				btnSendSMS.setEnabled(true);
				break;
			case SET_BUTTON_SMS_DISABLED:
				btnSendSMS.setEnabled(false);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		SystemBarHelper.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ucenter_bind_phone_b2_verify_page);
		// Fills the @ViewInject field and binds the @OnClick method; it must run after
		// setContentView so the views exist.
		ViewUtils.inject(this);
		// Expects the HashMap with "phoneNum" and "smsKey" that BindPhoneS1Activity sends; the
		// cast is unchecked.
		HashMap<String, String> model = (HashMap<String, String>) getIntent()
				.getSerializableExtra("model");
		phoneNum = model.get("phoneNum");
		smsKey = model.get("smsKey");

		// Assigned before setSendBtnTimeout because the handler messages use btnSendSMS.
		btnSendSMS = (Button) findViewById(R.id.btnSendSMS);
		// 发送验证码60秒倒计时按钮
		setSendBtnTimeout();
	}

	/**
	 * 发送短信按钮
	 * 
	 * @param view
	 */
	public void onSendClick(View view) {
		// Sends a new SMS and restarts the countdown, which disables the button again.
		new SendSMSTask().execute(phoneNum);
		setSendBtnTimeout();
	}

	/**
	 * 设置发送验证码按钮
	 */
	protected void setSendBtnTimeout() {
		// 短信发送计时器
		handler.sendEmptyMessage(SET_BUTTON_SMS_DISABLED);// 将发送按钮变灰
		// 重置为60秒
		TimerTask task = new TimerTask() {
			// Each task counts down from its own 60. The first run, at delay 0, shows "59s". After
			// 59 more one-second ticks it shows "0s", then re-enables the button and cancels,
			// about 59 seconds after the start.
			private int derecount = 60;

			public void run() {
				derecount--;
				Message msg = new Message();
				msg.what = SEND_SMS_TIME_REST;
				msg.arg1 = derecount;
				handler.sendMessage(msg);
				if (derecount <= 0) {
					handler.sendEmptyMessage(SET_BUTTON_SMS_ENABLED);// 恢复发送按钮
					this.cancel();
				}
			};
		};
		// Timer(true) runs on a daemon thread, and each call creates a new Timer.
		new Timer(true).schedule(task, 0, 1000);
	}

	@OnClick(R.id.btnNext)
	protected void onNextClick(View view) {  
		// The user id comes from getAdminUser and the token from getUserAuth.
		User user = AuthorizeServiceImpl.getInstance(this).getAdminUser();
		UserAuth auth = AuthorizeServiceImpl.getInstance(this).getUserAuth();
		new BindPhoneTask(auth.getUserToken(), user.getId() + "", phoneNum,
				edtSmsCode.getText().toString(), smsKey).execute();
	}

	/**
	 * 发送短信
	 */
	private class SendSMSTask extends AsyncTask<String, Void, SendSmsJson> {
		public SendSMSTask() {
			progressDialog = new ProgressDialog(BindPhoneS2Activity.this);
			progressDialog.show();
		}

		@Override
		protected SendSmsJson doInBackground(String... params) {
			// Rewrites the activity's phoneNum with the value passed to execute.
			phoneNum = params[0];
			SystemRequest request = new SystemRequest(BindPhoneS2Activity.this);
			SendSmsJson json = request.sendSms(phoneNum);
			return json;
		}

		@Override
		protected void onPostExecute(SendSmsJson result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (result != null && result.getCode().equals(0)) {
				// The new key replaces the one from step one, so the next bind request uses the
				// latest SMS.
				smsKey = result.getResult().getSmsKey();
			} else {
				String s = result == null ? "验证码发送错误，请稍后再试。" : "发送验证码出错："
						+ result.getMsg();
				new UAlertDialog(BindPhoneS2Activity.this).setMessage(s).show();
			}
		}
	}

	/**
	 * 绑定手机
	 */
	private class BindPhoneTask extends AsyncTask<Void, Void, BindPhoneJson> {
		// 凭证
		private String token;
		// 用户编号
		private String userId;

		// 手机号
		private String phone;

		// 短信验证码
		private String smsCode;

		// 短信密钥
		private String smsKey;

		/**
		 * Runs on the UI thread at click time, so the code and key are fixed when the task is
		 * created.
		 */
		public BindPhoneTask(String token, String userId, String phone,
				String smsCode, String smsKey) {
			this.token = token;
			this.userId = userId;
			this.phone = phone;
			this.smsCode = smsCode;
			this.smsKey = smsKey;

			progressDialog = new ProgressDialog(BindPhoneS2Activity.this, 3);
			progressDialog.show();
		}

		@Override
		protected BindPhoneJson doInBackground(Void... params) {
			SystemRequest request = new SystemRequest(BindPhoneS2Activity.this);
			BindPhoneJson json = request.bindPhone(token, userId, phone,
					smsCode, smsKey);
			return json;
		}

		@Override
		protected void onPostExecute(BindPhoneJson result) {
			super.onPostExecute(result);
			if (result != null && result.getCode().equals(0)) {
				// The phone number String is passed as the next page's Serializable model.
				BindPhoneS2Activity.this.redirectTo(BindPhoneS3Activity.class,
						phone);
			} else {
				if (result != null) {
					new UAlertDialog(BindPhoneS2Activity.this).setMessage(
							result.getMsg()).show();
				} else {
					new UAlertDialog(BindPhoneS2Activity.this).setMessage(
							"绑定发生异常，请稍后再试。").show();
				}
			}
			// Dismissed after the redirect is started or the error dialog is shown.
			progressDialog.dismiss();
		}
	}
}
