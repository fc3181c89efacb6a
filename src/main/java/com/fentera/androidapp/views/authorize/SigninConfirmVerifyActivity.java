/*
 * Shows a known user's nickname and avatar, taken from the "user" extra, and asks for a password
 * to sign in by that user's id. The sign-in call runs on a background thread and posts its outcome
 * to a main-thread Handler. That Handler dismisses the progress dialog, shows error toasts or
 * handles the response. The activity finishes with RESULT_OK and the signed-in user's id, or with
 * RESULT_CANCELED when the user goes back.
 */
package com.fentera.androidapp.views.authorize;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.widget.AsyncImageView;
import com.fentera.api.json.user.UserJson;
import com.fentera.api.request.UserRequest;
import com.fentera.po.User;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;

import java.net.UnknownHostException;

public class SigninConfirmVerifyActivity extends BaseActivity {
	/**
	 * Message codes for the handler; the worker thread posts these instead of touching views
	 * itself.
	 */
	protected static final int SIGINCALLBACK = 1;
	protected static final int HIDE_PROGRESSDIALOG = 2;
	protected static final int SHOW_NETWORK_ERROR_MESSAGE = 3;
	protected static final int SHOW_SIGIN_ERROR_MESSAGE = 4;

	private User user;
	private ProgressDialog progressDialog;
	/**
	 * 鉴权服务接口
	 */
	private AuthorizeService authorizeService;
	/**
	 * Created on the activity's thread, so every UI change requested by the sign-in worker runs
	 * here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("ShowToast")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SIGINCALLBACK:
				UserJson model = (UserJson) msg.obj;
				onSigninCallback(model);
				break;
			case HIDE_PROGRESSDIALOG:
				progressDialog.dismiss();
				break;
			case SHOW_NETWORK_ERROR_MESSAGE:
				Toast.makeText(SigninConfirmVerifyActivity.this, "您的网络异常，请稍后再试！", Toast.LENGTH_LONG).show();
				break;
			case SHOW_SIGIN_ERROR_MESSAGE:
				Toast.makeText(SigninConfirmVerifyActivity.this, "登录发生异常，请稍后再试！", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_signin_confirm_verify_page);
		// 加载鉴权服务
		authorizeService = AuthorizeServiceImpl.getInstance(this);

		// Requires the launching intent to carry a User under "user"; its id is reused later for
		// sign-in.
		user = (User) this.getIntent().getExtras().get("user");

		TextView textNickName = (TextView) findViewById(R.id.nickName);
		AsyncImageView imgAvatar = (AsyncImageView) findViewById(R.id.portrait);

		textNickName.setText(user.getNickname());
		imgAvatar.setImageUrl(user.getAvatarUri(), true);
	}

	@Override
	public void onBack(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Back returns RESULT_CANCELED with userId 0 instead of the default behaviour, so a result
		// intent is always set.
		onActionCallback(RESULT_CANCELED, 0);
	}

	/**
	 * 登录点击事件
	 */
	public void onSigninClick(View view) {
		TextView passwordTextView = (TextView) findViewById(R.id.textPassword);
		final String password = passwordTextView.getText().toString();

		// progressDialog is assigned before the thread starts, so the HIDE_PROGRESSDIALOG message
		// finds it set.
		progressDialog = ProgressDialog.show(this, null, "正在进入爱智游，请耐心等待片刻。");
		new Thread() {
			public void run() {
				try {
					UserRequest service = new UserRequest(SigninConfirmVerifyActivity.this);
					// 调用登录接口
					UserJson model = service.signinByUid(user.getId(), password);
					Message msg = new Message();
					msg.what = SIGINCALLBACK;
					msg.obj = model;
					// Hide is queued before the callback message, and messages sent from one
					// thread are handled in order, so the dialog is dismissed first.
					handler.sendEmptyMessage(HIDE_PROGRESSDIALOG);
					handler.sendMessage(msg);
				} catch (Exception e) {
					handler.sendEmptyMessage(HIDE_PROGRESSDIALOG);
					// 判断是否是网络异常
					if (e.getClass().equals(UnknownHostException.class)) {
						handler.sendEmptyMessage(SHOW_NETWORK_ERROR_MESSAGE);
					} else {
						handler.sendEmptyMessage(SHOW_SIGIN_ERROR_MESSAGE);
					}
				}
			};
		}.start();
	}

	/**
	 * A null response shows a generic alert; code 0 saves the auth data and finishes with the
	 * returned user's id; any other code shows the server's msg and stays on the page.
	 */
	private void onSigninCallback(UserJson signJson) {
		if (signJson == null) {
			new UAlertDialog(this).setMessage("登录异常，请稍后再试。").show();
			return;
		}
		if (signJson.getCode().equals(0)) {
			// Auth data is stored before the result is set and the activity finishes.
			authorizeService.saveUserAuth(signJson);
			onActionCallback(RESULT_OK, signJson.getResult().getUser().getId());
		} else {
			new UAlertDialog(this).setMessage(signJson.getMsg()).show();
		}
	}

	/**
	 * Puts userId into a new intent as the "userId" extra, sets it as the result and finishes; for
	 * example, onActionCallback(RESULT_CANCELED, 0) returns userId 0.
	 */
	private void onActionCallback(int resultCode, Integer userId) {
		Intent data = new Intent();
		data.putExtra("userId", userId);
		setResult(resultCode, data);
		finish();
	}
}
