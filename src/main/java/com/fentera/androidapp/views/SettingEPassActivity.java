/*
 * Lets the signed-in user change their password. onSubmit checks the three fields in a fixed order
 * and stops at the first failure with an alert. It then starts a ChangePasswordTask that sends the
 * old and new passwords with the stored token and user id. The request runs off the main thread,
 * and onPostExecute shows either an error or a success dialog that closes the screen.
 */
package com.fentera.androidapp.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fentera.androidapp.R;
import com.fentera.api.json.ChangePasswordJson;
import com.fentera.api.request.UserRequest;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;

@SuppressLint("ShowToast")
public class SettingEPassActivity extends BaseActivity {
	private AuthorizeService authorizeService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SystemBarHelper.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ucenter_setting_epass_page);
		authorizeService = AuthorizeServiceImpl.getInstance(this);
		initialize();
	}

	/**
	 * Holds the three password fields, found once in initialize() so that onSubmit can read them
	 * on each click without looking them up again.
	 */
	public class ViewHolder {
		public EditText editPassword;
		public EditText editNewPassword;
		public EditText editRepassword;
	}

	private ViewHolder viewHolder;

	private void initialize() {
		viewHolder = new ViewHolder();
		viewHolder.editPassword = (EditText) findViewById(R.id.editPassword);
		viewHolder.editNewPassword = (EditText) findViewById(R.id.editNewPassword);
		viewHolder.editRepassword = (EditText) findViewById(R.id.editRepassword);
	}

	public void onSubmit(View view) {
		String password = viewHolder.editPassword.getText().toString();
		String newPassword = viewHolder.editNewPassword.getText().toString();
		String repassword = viewHolder.editRepassword.getText().toString();
		if (password == null || password.equals("")) {
			this.alert("错误提示", "请输入您的当前密码!");
			return;
		}

		// Length counts characters: "12345" is rejected and "123456" passes.
		if (newPassword == null || newPassword.equals("") || newPassword.length() < 6) {
			this.alert("错误提示", "请输入6位以上的新密码!");
			return;
		}
		if (!newPassword.equals(repassword)) {
			this.alert("错误提示", "重复密码不匹配!");
			return;
		}
		// This check comes last, so the same-password alert shows only for an entry that passed
		// every other check.
		if (newPassword.equals(password)) {
			this.alert("错误提示", "新密码与旧密码一致!");
			return;
		}
		UserAuth auth = authorizeService.getUserAuth();
		// The numeric user id is sent as text, e.g. 42 becomes "42"; each submit builds and runs a
		// new task.
		new ChangePasswordTask(auth.getUserToken(), auth.getUserId() + "", password, newPassword).execute();
	}

	private class ChangePasswordTask extends AsyncTask<Void, Void, ChangePasswordJson> {
		private String token;
		private String userId;
		private String password;
		private String newPassword;

		public ChangePasswordTask(String token, String userId, String password, String newPassword) {
			this.token = token;
			this.userId = userId;
			this.password = password;
			this.newPassword = newPassword;
		}

		@Override
		protected ChangePasswordJson doInBackground(Void... params) {
			// Any exception during the request is swallowed and leaves this null, which
			// onPostExecute reports as a network failure.
			ChangePasswordJson changePasswordJson = null;
			try {
				UserRequest userRequest = new UserRequest(SettingEPassActivity.this);
				changePasswordJson = userRequest.resetPassword(token, userId, password, newPassword);
			} catch (Exception ex) {

			}
			return changePasswordJson;
		}

		@Override
		protected void onPostExecute(ChangePasswordJson result) {
			// A null result from a failed request shows an error alert; code 0 means success.
			if (result == null) {
				SettingEPassActivity.this.alert("错误提示", "密码修改失败，请检查网络后重试!");
				return;
			}
			// Compares the boxed code with 0; any other code shows the server's message instead.
			if (result.getCode().equals(0)) {
				new AlertDialog.Builder(SettingEPassActivity.this).setTitle("成功提示").setMessage("密码修改成功！")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The screen closes only after the user confirms the success
								// dialog.
								finish();
							}
						}).show();
			} else {
				SettingEPassActivity.this.alert("错误提示", result.getMsg());
			}
			super.onPostExecute(result);
		}
	}
}
