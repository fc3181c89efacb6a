/*
 * Shows whether the signed-in user's phone and email are bound, and opens the binding and password
 * screens. onCreate finds the two text views, then creates a task that shows a progress dialog and
 * fetches the user in the background with the stored token and id. On the main thread it dismisses
 * the dialog and then either fills the views or shows an alert.
 */
package com.fentera.androidapp.views;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.api.json.user.UserJson;
import com.fentera.api.json.user.UserResult;
import com.fentera.api.request.UserRequest;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.po.User;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;

/**
 * 账号安全设置页面
 * 
 */
@SuppressLint("ShowToast")
public class SettingSafeActivity extends BaseActivity {

	private TextView tvBindPhone;
	private TextView tvBindEmail;
	/**
	 * Holds the last successful result; it stays null until a fetch returns code 0.
	 */
	private UserResult userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ucenter_setting_safe_page);
		SystemBarHelper.initSystemBar(this);
		tvBindPhone = (TextView) findViewById(R.id.tvBindPhone);
		tvBindEmail = (TextView) findViewById(R.id.tvBindEmail);
		bindData();
	}

	private void bindData() {
		new GetDataTask(this).execute();
	}

	/**
	 * Each field starts as 未绑定 and is replaced only when its valid flag equals 1, e.g. an
	 * isPhoneValid of 0 keeps 未绑定.
	 */
	private void bindData(UserResult userInfo) {
		User user = userInfo.getUser();
		tvBindPhone.setText("未绑定");
		if (user.getIsPhoneValid().equals(1)) {
			tvBindPhone.setText(user.getPhoneNum());
		}

		tvBindEmail.setText("未绑定");
		if (user.getIsEmailValid().equals(1)) {
			tvBindEmail.setText(user.getEmail());
		}

	}

	public class GetDataTask extends AsyncTask<Void, Void, UserJson> {

		private Context context;
		private ProgressDialog dialog;

		protected GetDataTask(Context context) {
			this.context = context;
			// 确保同步，增加进度等待
			dialog = new ProgressDialog(SettingSafeActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			dialog.show();
		}

		@Override
		protected UserJson doInBackground(Void... arg0) {
			AuthorizeService authorizeService = AuthorizeServiceImpl.getInstance(SettingSafeActivity.this);
			UserAuth auth = authorizeService.getUserAuth();
			UserRequest req = new UserRequest(context);
			// The same user id fills both id arguments, asking for the signed-in user's own
			// record.
			UserJson result = req.get(auth.getUserToken(), auth.getUserId(), auth.getUserId());
			return result;
		}

		@Override
		protected void onPostExecute(UserJson result) {
			dialog.dismiss();
			// A null result from a failed request shows an error alert.
			if (result == null) {
				alert("获取用户信息出错", "请检查网络后重试!");
			} else if (result.getCode().equals(0)) {
				userInfo = result.getResult();
				bindData(userInfo);
			} else {
				alert("获取用户信息出错", result.getMsg());
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * bindData runs only from onCreate, so bound values shown here refresh only when this activity
	 * is created again.
	 */
	public void onPhoneBindClick(View v) {
		redirectTo(BindPhoneS1Activity.class);
	}

	public void onEmailBindClick(View v) {
		redirectTo(BindEmailS1Activity.class);
	}

	public void onChangePasswordClick(View v) {
		redirectTo(SettingEPassActivity.class);
	}
}
