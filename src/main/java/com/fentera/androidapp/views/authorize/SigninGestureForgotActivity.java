/*
 * Re-signs in the stored admin user with a typed password, showing that user's avatar and
 * nickname. onCreate loads the admin user and binds it to the injected views. The Next button logs
 * in through UserRequest on a background thread. On success it saves the sign-in auth and a
 * sign-in record, then returns RESULT_OK. On failure it shows an alert and leaves the screen open.
 */
package com.fentera.androidapp.views.authorize;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.widget.AsyncImageView;
import com.fentera.api.json.user.UserJson;
import com.fentera.api.request.UserRequest;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.common.util.ApiUtils;
import com.fentera.dao.UserSigninDao;
import com.fentera.po.User;
import com.fentera.po.UserSignin;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SigninGestureForgotActivity extends BaseActivity {
	@ViewInject(R.id.ivAvatar)
	private AsyncImageView ivAvatar;
	@ViewInject(R.id.tvNickname)
	private TextView tvNickname;
	@ViewInject(R.id.edtPassword)
	private EditText edtPassword;

	@ViewInject(R.id.tvTip)
	private TextView tvTip;
	@ViewInject(R.id.btnNext)
	private Button btnNext;

	/**
	 * Set in onCreate before bindData. Both bindData and the login request read it, so it must be
	 * loaded before either runs.
	 */
	private User adminUser;

	public AuthorizeService authorizeService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SystemBarHelper.initSystemBar(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.atx_signin_gesture_forgot);
		// Must follow setContentView so the @ViewInject fields resolve to views in this layout;
		// bindData would otherwise touch unset fields.
		ViewUtils.inject(this);
		authorizeService = AuthorizeServiceImpl.getInstance(this);

		// 获取管理用户信息
		adminUser = authorizeService.getAdminUser();
		bindData();
	}

	private void bindData() {
		// 显示头像及昵称
		ivAvatar.setImageUrl(adminUser.getAvatarUri(), true);
		tvNickname.setText(super.getNickname(adminUser.getNickname()));
	}

	@OnClick(R.id.btnNext)
	public void onNextClick(View v) {
		// Read on the UI thread before the task starts. The background thread then uses only this
		// captured string, never the view.
		final String password = edtPassword.getText().toString();
		final Activity activity = this;
		new AsyncTask<Void, Void, UserJson>() {
			@Override
			protected UserJson doInBackground(Void... params) {
				UserRequest request = new UserRequest(activity);
				// The numeric id becomes a string by concatenation, e.g. 42 becomes "42".
				return request.loginNew(adminUser.getId() + "", password, 1,
						31);
			}

			@Override
			protected void onPostExecute(UserJson jsonResult) {
				if (ApiUtils.isSuccessed(jsonResult)) {
					// 获取登录用户的信息
					User user = jsonResult.getResult().getUser();
					authorizeService.saveSigninAuth(jsonResult, user.getName(), password);
					// 保存登录记录
					UserSigninDao userSigninDao = new UserSigninDao(activity);
					// Each successful sign-in stores a record with frequency 1 for this user name
					// via saveOrUpdate.
					UserSignin userSignin = new UserSignin();
					userSignin.setUserName(user.getName());
					userSignin.setFrequency(1);
					userSigninDao.saveOrUpdate(userSignin);
					// 设置返回值
					setResult(RESULT_OK, null);
					finish();
				} else {
					// A null result means no response was parsed, so the generic error string is
					// shown instead of a server message.
					String message = jsonResult == null ? getString(R.string.str_err_message) : jsonResult
							.getMsg();
					new UAlertDialog(activity).setMessage(message).show();
				}
			}
		}.execute();
	}

	@OnClick(R.id.cbPasswordDisplay)
	public void onPasswordDisplayClick(View v) {
		CheckBox cb = (CheckBox) v;
		// The click handler runs after the checkbox has already toggled, so isChecked reflects the
		// new state.
		if (cb.isChecked()) {
			// 显示密码
			edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			// 隐藏密码
			edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}
}
