/*
 * First step of binding an email. The address must be classified as an email account by
 * AuthorizeService before SendSMSTask sends the bind request in the background with the user's
 * token and id. On success a dialog asks the user to confirm from their mailbox, and closing it
 * finishes the page. On failure the server message or a generic error is shown.
 */
package com.fentera.androidapp.views;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.api.json.BaseJson;
import com.fentera.api.request.SystemRequest;
import com.fentera.common.constant.AccountConstant;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;

/**
 * 绑定邮箱第一步输入邮箱地址
 */
public class BindEmailS1Activity extends BaseActivity {

	private String email;
	private EditText edtTxtEmail;
	private ProgressDialog progressDialog;
	private AuthorizeService authorizeService;

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		SystemBarHelper.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ucenter_bind_email_b1_input_page);

		edtTxtEmail = (EditText) findViewById(R.id.edtTxtEmail);
		authorizeService = AuthorizeServiceImpl.getInstance(this);
	}

	public void onNextClick(View view) {
		String email = edtTxtEmail.getText().toString();
		if (isVerified(email)) {
			// The task constructor runs here on the UI thread and shows the progress dialog before
			// the background work starts.
			new SendSMSTask().execute(email);
		} else {
			new UAlertDialog(BindEmailS1Activity.this)
					.setMessage("请输入正确的邮箱地址！").show();
		}

	}

	private boolean isVerified(String email) {
		// Input passes only when getAccountType returns ACCOUNT_EMAIL.
		return authorizeService.getAccountType(email) == AccountConstant.ACCOUNT_EMAIL;
	}

	private class SendSMSTask extends AsyncTask<String, Void, BaseJson<?>> {
		public SendSMSTask() {
			// Stored in the activity field so onPostExecute can dismiss it; each new task replaces
			// the field.
			progressDialog = new ProgressDialog(BindEmailS1Activity.this, 3);
			progressDialog.show();
		}

		@Override
		protected BaseJson<?> doInBackground(String... params) {
			// Writes the activity's email field from the background thread.
			email = params[0];
			UserAuth auth = authorizeService.getUserAuth();
			
			SystemRequest request = new SystemRequest(BindEmailS1Activity.this);
			// The numeric user id is turned into a String by concatenation.
			BaseJson<?> json = request.sendBindEmail(auth.getUserToken(), auth.getUserId() + "", email);
			return json;
		}

		@Override
		protected void onPostExecute(BaseJson<?> result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// A code of 0 means success; getCode is compared with equals, which works when it
			// returns a boxed Integer.
			if (result != null && result.getCode().equals(0)) {
				new UAlertDialog(BindEmailS1Activity.this)
						.setMessage("绑定邮件已经发送至您的邮箱，请登录您的邮箱进行确认。")
						.setOnClickListener(new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								BindEmailS1Activity.this.finish();
							}
						}).show();
			} else {
				// A null result means no response was parsed; otherwise the server's message is
				// appended.
				String s = result == null ? "验证码发送错误，请稍后再试。" : "发送验证码出错："
						+ result.getMsg();
				new UAlertDialog(BindEmailS1Activity.this).setMessage(s).show();
			}
		}
	}
}
