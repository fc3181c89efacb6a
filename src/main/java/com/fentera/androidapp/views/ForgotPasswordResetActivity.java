/*
 * Last step of password recovery. It reads a map holding userName, smsKey and smsCode, which
 * ForgotPasswordVerifyActivity.onNextStepByPhone builds. It checks the new password locally, then
 * asks the server on a background thread to reset it with the stored SMS key and code. On success
 * a dialog sends the user to SigninActivity with CLEAR_TOP and calls SysApplication.clear(); on
 * any failure an alert is shown and the form stays usable.
 */
package com.fentera.androidapp.views;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.authorize.SigninActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.api.json.BaseJson;
import com.fentera.api.request.SystemRequest;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.service.SysApplication;

import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class ForgotPasswordResetActivity extends BaseActivity {

	private HashMap<String, String> model;
	protected EditText textPassword;
	protected EditText textRepassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SystemBarHelper.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_fpassword_reset_page);
		// Unchecked cast of the Serializable extra; the keys read later are "userName", "smsKey"
		// and "smsCode".
		model = (HashMap<String, String>) getIntent().getSerializableExtra("model");
		
		this.textPassword = (EditText)super.findViewById(R.id.textPassword);
		this.textRepassword = (EditText)super.findViewById(R.id.textRepassword);
	}

	/**
	 * The checks run in order, so a password of the wrong length reports the length error even
	 * when the two fields also differ.
	 */
	public void onSubmitClick(View view)
	{
		String password = textPassword.getText().toString();
		String repassword = textRepassword.getText().toString();
		// Length counts UTF-16 chars: "abc12" (5) is rejected, "abc123" (6) passes, and 21 chars
		// are rejected.
		if(password.length() < 6 || password.length() > 20)
		{
			alert("密码输入错误", "密码应为6-20位数字，字母或特殊字符组成。");
			return;
		}
		if(!repassword.equals(password))
		{
			alert("重复密码输入错误", "重复密码输入不匹配。");
			return;
		}
		// The reset request runs in doInBackground, off the UI thread. The password arrives as
		// params[0] through execute(password).
		new AsyncTask<String, Void, BaseJson<?>>()
		{
			@Override
			protected BaseJson<?> doInBackground(String... params) {
				String password = params[0];
				// Classifies the account from userName, the same way the verify screen decided
				// which path to take.
				int type = AuthorizeServiceImpl.getInstance(ForgotPasswordResetActivity.this).getAccountType(model.get("userName"));
				SystemRequest request = new SystemRequest(ForgotPasswordResetActivity.this);

				BaseJson<?> result = request.resetPassword(type, model.get("userName"), password, model.get("smsKey"), model.get("smsCode"));
				return result;
			}
			@Override
			protected void onPostExecute(BaseJson<?> result) {
				super.onPostExecute(result);
				// Failure, including a null result, shows an error, and the user can press submit
				// again.
				if(result != null && result.getCode().equals(0))
				{
					new UAlertDialog(ForgotPasswordResetActivity.this).setMessage("新密码设置成功！").setOnClickListener(new android.content.DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(ForgotPasswordResetActivity.this, SigninActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							// Runs after startActivity, inside the dialog's click handler, so the
							// sign-in screen is already launched when the application state is
							// cleared.
							SysApplication.getInstance().clear();
						}
					}).show();
				}
				else
				{
					alert("密码重置失败", "新密码设置失败，请稍后重试。");
				}
			}
		}.execute(password);
	}
}
