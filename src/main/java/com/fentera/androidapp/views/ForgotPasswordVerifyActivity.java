/*
 * First step of password recovery. A TextWatcher on both fields classifies the typed account with
 * AuthorizeService.getAccountType and, from that, shows the SMS panel and enables the verify
 * button. For phone accounts, onSendClick requests a code, keeps the returned smsKey and starts a
 * 60-tick countdown. A Timer thread posts each tick to the UI Handler. onNextStepClick then
 * verifies the code with smsKey and forwards userName, smsKey and smsCode to
 * ForgotPasswordResetActivity. For email accounts, the next step requests a reset mail and, on
 * success, returns to SigninActivity with CLEAR_TOP.
 */
package com.fentera.androidapp.views;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.authorize.SigninActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.system.SendSmsJson;
import com.fentera.api.json.system.VerifyJson;
import com.fentera.api.request.SystemRequest;
import com.fentera.common.constant.AccountConstant;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.common.util.StringUtils;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.service.SysApplication;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class ForgotPasswordVerifyActivity extends BaseActivity {
	/**
	 * Assigned in onCreate before bind() attaches the watcher, which calls it on every keystroke.
	 */
	private AuthorizeService authorizeService;
	/**
	 * Message code for a countdown tick; arg1 carries the seconds left. Codes 10001 and 10002 are
	 * declared below the handler.
	 */
	private static final int SEND_SMS_TIME_REST = 1;
	/**
	 * Stays empty until a send succeeds, so verifying earlier sends "" as the key.
	 */
	private String smsKey = "";
	private EditText textUserName;
	private EditText textSmsCode;
	private Button btnSendSMS;
	private Button btnVerify;
	private LinearLayout pannelSendSms;

	protected String userName;
	protected String smsCode;

	/**
	 * Created with the activity on the main thread, so messages posted from the Timer thread
	 * update the button on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SET_BUTTON_SMS_ENABLED:
				btnSendSMS.setText("发送验证码");
				btnSendSMS.setEnabled(true);
				break;
			case SEND_SMS_TIME_REST:
				btnSendSMS.setText(msg.arg1 + "秒后重发！");
				break;
			case SET_BUTTON_SMS_DISABLED:
				btnSendSMS.setEnabled(false);
				break;
			}
		};
	};
	protected static final int SET_BUTTON_SMS_ENABLED = 10001;
	protected static final int SET_BUTTON_SMS_DISABLED = 10002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SystemBarHelper.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_fpassword_verify_page);

		authorizeService = AuthorizeServiceImpl
				.getInstance(ForgotPasswordVerifyActivity.this);

		init();
		bind();
	}

	private void init() {
		textUserName = (EditText) findViewById(R.id.textUserName);
		textSmsCode = (EditText) findViewById(R.id.textSmsCode);

		btnSendSMS = (Button) findViewById(R.id.btnSendSMS);
		btnVerify = (Button) findViewById(R.id.btnVerify);
		pannelSendSms = (LinearLayout) findViewById(R.id.pannelSendSms);
	}

	private void bind() {
		// The button stays disabled and the panel hidden until the watcher recognises the account
		// type.
		btnVerify.setEnabled(false);
		pannelSendSms.setVisibility(View.GONE);

		textUserName.addTextChangedListener(textChangeWatcher);
		textSmsCode.addTextChangedListener(textChangeWatcher);
	}

	public void onSendClick(View view) {
		// Disabled at once to stop repeat taps. It is enabled again only on failure or when the
		// countdown ends.
		btnSendSMS.setEnabled(false);
		final String userName = textUserName.getText().toString();
		// The type is computed on the UI thread and captured by the background task.
		final int type = authorizeService.getAccountType(userName);
		new AsyncTask<String, Void, SendSmsJson>() {
			@Override
			protected SendSmsJson doInBackground(String... params) {
				SendSmsJson json = null;
				try {
					SystemRequest request = new SystemRequest(ForgotPasswordVerifyActivity.this);
					
					// The type is sent as a string, e.g. 1 becomes "1". Any exception leaves json
					// null, which onPostExecute reports with the default message.
					json = request.findPassword(type + "", userName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return json;
			}

			protected void onPostExecute(SendSmsJson result) {
				// getCode() is compared with boxed 0. Success stores the server's smsKey for
				// onNextStepByPhone.
				if (result != null && result.getCode().equals(0)) {
					smsKey = result.getResult().getSmsKey();
					setSendSmsButtonDisabled();
				} else {
					btnSendSMS.setEnabled(true);
					String s = result == null?"发送验证码出错，请稍后再试。":result.getMsg();
					alert("发送验证码失败", s);
				}
			};
		}.execute(userName);
	}

	/**
	 * Type 1 takes the SMS verification path and type 2 the email path. Any other type does
	 * nothing.
	 */
	public void onNextStepClick(View view) {
		userName = textUserName.getText().toString();
		smsCode = textSmsCode.getText().toString();

		int type = authorizeService.getAccountType(userName);
		if (type == 1) {
			onNextStepByPhone(userName, smsCode);
		}

		if (type == 2) {
			onNextStepByEmail(userName, smsCode);
		}
	}

	/**
	 * Verification is asynchronous through the callback. On success, the map keys match those
	 * ForgotPasswordResetActivity reads.
	 */
	private void onNextStepByPhone(final String userName, final String smsCode) {
		SystemRequest request = new SystemRequest(this);
		request.resetForgetPass(
				userName,
				smsCode,
				smsKey,
				new AsyncRequestCallback<VerifyJson>() {
					@Override
					public void onSuccess(VerifyJson obj) {
						HashMap<String, String> model = new HashMap<String, String>();
						model.put("userName", userName);
						model.put("smsKey", smsKey);
						model.put("smsCode", smsCode);
						redirectTo(ForgotPasswordResetActivity.class, model);
					}

					@Override
					public void onError(Integer code, String msg) {
						// A null or empty server message is replaced by a default text.
						String s = StringUtils.isNullOrEmpty(msg)?"验证码校验失败，请稍后再试。" : msg;
						alert("验证码校验失败", s);
					}
				});
	}

	/**
	 * Makes the same findPassword request as the SMS send. A zero code here means the reset mail
	 * was sent.
	 */
	private void onNextStepByEmail(final String userName, String smsCode) {
		new AsyncTask<String, Void, BaseJson<?>>() {
			@Override
			protected BaseJson<?> doInBackground(String... params) {
				int type = authorizeService.getAccountType(userName);
				SystemRequest request = new SystemRequest(
						ForgotPasswordVerifyActivity.this);

				BaseJson<?> json = request.findPassword(type + "", userName);
				return json;
			}

			protected void onPostExecute(BaseJson<?> result) {
				authorizeService.getAccountType(userName);
				if (result != null && result.getCode().equals(0)) {
					new UAlertDialog(ForgotPasswordVerifyActivity.this)
							.setMessage("重置密码链接已成功发送，请登录到您的邮箱查看！")
							.setOnClickListener(
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													ForgotPasswordVerifyActivity.this,
													SigninActivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
											SysApplication.getInstance()
													.clear();
										}
									}).show();
				} else {
					// A null result, such as a failed request, gets a default message; otherwise
					// the server's message is shown.
					String s = result == null?"验证码校验失败，请稍后再试。" : result.getMsg();
					alert("邮件发送失败", s);
				}
			};
		}.execute(userName, smsCode);
	}

	// 60秒倒计时，结束后重新启用发送按钮
	private void setSendSmsButtonDisabled() {
		// derecount starts at 60 and the first run fires at once, so the label shows 59 down to 0
		// over about 59 seconds. The run that reaches 0 also posts SET_BUTTON_SMS_ENABLED, which
		// the handler processes after that tick, then cancels itself.
		TimerTask t = new TimerTask() {
			private int derecount = 60;

			@Override
			public void run() {
				derecount--;
				Message msg = new Message();
				msg.what = SEND_SMS_TIME_REST;
				msg.arg1 = derecount;
				handler.sendMessage(msg);
				if (derecount <= 0) {
					handler.sendEmptyMessage(SET_BUTTON_SMS_ENABLED);
					this.cancel();
				}
			}
		};

		// A daemon Timer with period 1000 ms. Each successful send creates a new one.
		Timer timer = new Timer(true);
		timer.schedule(t, 0, 1000);
	}

	/**
	 * Attached to both fields, so editing the code also re-evaluates the button. Phone: the panel
	 * is shown and verify is enabled only once a code is typed. Email: verify is enabled and panel
	 * visibility is left unchanged. Other: verify is disabled and the panel hidden.
	 */
	public TextWatcher textChangeWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String userName = textUserName.getText().toString();

			switch (authorizeService.getAccountType(userName)) {
			case AccountConstant.ACCOUNT_PHONE:
				pannelSendSms.setVisibility(View.VISIBLE);
				if (textSmsCode.getText().toString().equals("")) {
					btnVerify.setEnabled(false);
				} else {
					btnVerify.setEnabled(true);
				}
				break;
			case AccountConstant.ACCOUNT_EMAIL:
				btnVerify.setEnabled(true);
				break;
			default:
				btnVerify.setEnabled(false);
				pannelSendSms.setVisibility(View.GONE);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {

		}
	};
}
