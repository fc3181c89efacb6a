/*
 * Decides where to send the user at launch by checking stored authorization. If either the sign-in
 * auth or the user auth is missing, it starts SigninActivity for a result and forwards the push
 * message and request-auth flag. A RESULT_OK from there hands the returned user id to
 * redirectToHome; anything else is passed back as RESULT_CANCELED. With both auths present, it
 * either dispatches a pending push command or returns the user id as RESULT_OK, and then finishes.
 */
package com.fentera.androidapp.views.authorize;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fentera.androidapp.views.BaseActivity;
import com.fentera.api.json.push.PushMessage;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;


public class AuthActivity extends BaseActivity {
	
	private AuthorizeService authorizeService;
	private Boolean isRequestAuth;
	private PushMessage pushMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to false when the extra is absent.
		isRequestAuth = getIntent().getBooleanExtra("isRequestAuth", false);
		pushMessage=(PushMessage) getIntent().getSerializableExtra("pushMessage");
		authorizeService = AuthorizeServiceImpl.getInstance(this);
		Log.e("AuthActivity", String.valueOf(isRequestAuth));
		checkAuthorize();
	}
	
	private void checkAuthorize() {
		UserAuth signinAuth = authorizeService.getSigninAuth();
		// Both the sign-in auth and the user auth must be present to skip the sign-in screen.
		if (signinAuth == null) {
			redirectNext(SigninActivity.class,pushMessage);
		} else {
			UserAuth userAuth = authorizeService.getUserAuth();
			if (userAuth == null) {
				redirectNext(SigninActivity.class,pushMessage);
			} else {
				// No push message, or a command of -1, means there is nothing to forward.
				if(pushMessage != null && pushMessage.getCommand() != -1){
					checkPushCommand(pushMessage);
					finish();
				}else{
					Intent data = new Intent();
					// The id travels as a string, matching the format onActivityResult uses.
					data.putExtra("userId", String.valueOf(userAuth.getUserId()));
					setResult(RESULT_OK, data);
					finish();
				}
			}
		}
	}
	
	@SuppressWarnings("rawtypes")
	private void redirectNext(Class cls,PushMessage pushMessage) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("isRequestAuth", isRequestAuth);
		intent.putExtra("pushMessage", pushMessage);
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, so any activity started with a result (here only
		// SigninActivity, request code 1) is handled the same way.
		switch (resultCode) {
		case RESULT_OK:
			Intent loginData = new Intent();
			// SigninActivity sends an int; it is turned into a string, giving "-1" when the extra
			// is missing.
			loginData.putExtra("userId", String.valueOf(data.getIntExtra("userId", -1)));
			redirectToHome(isRequestAuth,loginData,pushMessage);
			break;
		default:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}
}
