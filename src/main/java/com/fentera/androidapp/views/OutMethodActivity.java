/*
 * Handles an outside launch request named by the "METHOD" string extra: with no method it starts
 * the app package and closes, and "OPEN_STORE" and "OPEN_NEXT" open HomeActivity with different
 * extras. "AUTHORIZE" either answers at once with a user id from the stored auth, or starts a
 * sign-in or user-choice screen under request code 10001 and handles that screen's answer in
 * onActivityResult.
 */
package com.fentera.androidapp.views;

import android.content.Intent;
import android.os.Bundle;

import com.fentera.androidapp.views.authorize.SigninActivity;
import com.fentera.androidapp.views.authorize.SigninConfirmActivity;
import com.fentera.common.helper.ApkHelper;
import com.fentera.po.User;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;

import java.util.List;

public class OutMethodActivity extends BaseActivity {
	private ApkHelper apkHelper;
	private AuthorizeService authorizeService;
	private int outMethodTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		apkHelper = ApkHelper.getInstanse(this);
		authorizeService = AuthorizeServiceImpl.getInstance(this);
		String method = getIntent().getStringExtra("METHOD");
		// With no method the activity returns early, so none of the string comparisons below runs
		// on null.
		if (method == null) {
			apkHelper.startAPP("com.fentera.androidapp");
			finish();
			return;
		}
		if (method.equals("AUTHORIZE")) {
			this.authorize();
		}
		if (method.equals("OPEN_STORE")) {// 直接进入商店
			Intent intent = new Intent(this, HomeActivity.class);
			intent.putExtra("pageId", "trainingStore");
			startActivity(intent);
			finish();
		}
		if (method.equals("OPEN_NEXT")) {
			Intent intent = new Intent(this, HomeActivity.class);
			intent.putExtra("isAutoOpenGame", false);
			startActivity(intent);
			finish();
		}
	}

	private void authorize() {
		// 本地登录过用户名和密码则直接进行用户选择然后跳转到游戏打开对应的但游戏
		UserAuth signinAuth = authorizeService.getSigninAuth();
		UserAuth userAuth = authorizeService.getUserAuth();
		// Both the sign-in auth and the user auth must be present; if either is missing, the user
		// signs in first.
		if (signinAuth == null || userAuth == null) {
			// signin
			Intent intent = new Intent(this, SigninActivity.class);
			intent.putExtra("isRequestAuth", true);
			startActivityForResult(intent, 10001);
		} else {
			// 判断当前账号下有几个用户，如果多于一个则用户可切换，如果只有一个则直接进行登录跳转游戏
			List<User> list = authorizeService.getMemberList();
			// Two or more members need a choice; zero or one member skips the chooser and returns
			// the stored user's id.
			if (list.size() > 1) {// 进行用户切换
				Intent intent = new Intent(this, SigninConfirmActivity.class);
				intent.putExtra("isRequestAuth", true);
				startActivityForResult(intent, 10001);
			} else {
				// 直接跳转
				Intent intent = new Intent();
				// The id is returned as a string, e.g. 42 becomes "42", the same form
				// onActivityResult builds.
				intent.putExtra("userId", String.valueOf(userAuth.getUserId()));
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 10001:
			switch (resultCode) {
			case RESULT_OK:
				Intent intent = new Intent();
				// The child screen returns the id as an int extra; if that extra is missing, this
				// becomes "-1".
				intent.putExtra("userId", String.valueOf(data.getIntExtra("userId", -1)));
				redirectToHome(true, intent, null);
				break;
			// Any result other than OK cancels the request back to the original caller.
			default:
				setResult(RESULT_CANCELED);
				finish();
				break;
			}
		}
	}

}
