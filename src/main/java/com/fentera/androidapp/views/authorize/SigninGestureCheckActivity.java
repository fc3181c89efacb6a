/*
 * Gesture-lock sign-in screen: it reads a User, a request-auth flag and a push message from the
 * launching intent, shows the avatar and nickname, and gives the stored gesture to a
 * GestureContentView that checks each drawing. On a match, users whose getIsAdmin() equals 1 go
 * through CompleteInfoHelper, which picks a completion screen or sign-in, and everyone else signs
 * in at once. signin() runs the login request on a background thread, saves the returned auth,
 * user and sign-in record, then redirects home. The forgot-password path chains two results: an
 * ADMIN_VERIFY success opens gesture editing under SET_GESTURE, and that result drives
 * updateAndSignin(), which stores the new gesture on the server before signing in.
 */
package com.fentera.androidapp.views.authorize;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.common.GestureEditActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.widget.AsyncImageView;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.push.PushMessage;
import com.fentera.api.json.user.UserJson;
import com.fentera.api.request.UserRequest;
import com.fentera.common.constant.ActionConstant;
import com.fentera.common.helper.CompleteInfoHelper;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.common.util.ApiUtils;
import com.fentera.common.util.StringUtils;
import com.fentera.dao.UserDao;
import com.fentera.dao.UserSigninDao;
import com.fentera.po.User;
import com.fentera.po.UserAuth;
import com.fentera.po.UserSignin;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wujay.fund.widget.GestureContentView;
import com.wujay.fund.widget.GestureDrawline;

/**
 * 用户登入
 */
public class SigninGestureCheckActivity extends BaseActivity {
	@ViewInject(R.id.ivAvatar)
	private AsyncImageView ivAvatar;
	@ViewInject(R.id.lyGesture)
	private FrameLayout lyGesture;
	@ViewInject(R.id.tvNickname)
	private TextView tvNickname;
	@ViewInject(R.id.tvTip)
	private TextView tvTip;

	/**
	 * Set in ObtainExtraData and used by both background tasks to read the signin auth and to save
	 * data locally.
	 */
	public AuthorizeService authorizeService;

	private GestureContentView mGestureContentView;
	private User user;
	/**
	 * Read from the intent with a default of false, then forwarded to completion screens,
	 * CompleteInfoHelper and redirectToHome.
	 */
	private boolean isRequestAuth;
	private PushMessage pushMessage;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SystemBarHelper.initSystemBar(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.atx_signin_gesture_check);
		ViewUtils.inject(this);
		context = this;
		// Must run after ViewUtils.inject because it writes into the injected views, and before
		// setUpViews because that reads the user's gesture.
		ObtainExtraData();
		setUpViews();
	}

	@OnClick(R.id.tvForgotPass)
	public void onForgotPassClick(View v) {
		Intent forgotIntent = new Intent(this, SigninGestureForgotActivity.class);
		startActivityForResult(forgotIntent, ActionConstant.ADMIN_VERIFY);
	}

	/**
	 * 获取传递过来的参数
	 * 
	 */
	private void ObtainExtraData() {
		// A missing "user" extra leaves this null, and the first getter below then throws a
		// NullPointerException.
		user = (User) getIntent().getSerializableExtra("user");
		authorizeService = AuthorizeServiceImpl.getInstance(this);
		isRequestAuth = getIntent().getBooleanExtra("isRequestAuth", false);
		pushMessage = (PushMessage) getIntent().getSerializableExtra("pushMessage");

		// 显示信息
		ivAvatar.setImageUrl(user.getAvatarUri(), true);
		tvNickname.setText(super.getNickname(user.getNickname()));

		// 判断是否设置了手势锁，没设置强制转到设置页面
		if (StringUtils.isNullOrEmpty(user.getGesturePass())) {
			Intent intent = new Intent(this, GestureEditActivity.class);
			intent.putExtra("user", user);
			intent.putExtra("type", 4);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 设置界面
	 */
	private void setUpViews() {
		mGestureContentView = new GestureContentView(this, true, user.getGesturePass(), new GestureDrawline.GestureCallBack() {
			@Override
			public void onGestureCodeInput(String inputCode) {
			}

			@Override
			public void checkedSuccess() {
				// Passes 0L here, while checkedFail passes 1300L.
				mGestureContentView.clearDrawlineState(0L);
				// Compares boxed Integers, so only a value of exactly 1 takes this branch, and a
				// null getIsAdmin() would throw.
				if (user.getIsAdmin().equals(1)) {
					// 根据是否完善信息确定下一步动作
					CompleteInfoHelper completeHelper = CompleteInfoHelper.getInstace(context);
					completeHelper.setUser(user);
					int next = completeHelper.checkNext();
					Intent intent = new Intent();
					intent.putExtra("type", 4);
					intent.putExtra("user", user);
					intent.putExtra("isRequestAuth", isRequestAuth);
					intent.putExtra("pushMessage", pushMessage);
					// The helper is a shared instance, so the push message and flag set here stay
					// there until signin() clears it after a successful login.
					completeHelper.setPushMessage(pushMessage);
					completeHelper.setRequestAuth(isRequestAuth);

					// 2 opens SignupCompleteActivity, 4 opens AddChildrenActivity and 5 signs in;
					// any other value does nothing and leaves this screen open, and this activity
					// is not finished in cases 2 or 4 either.
					switch (next) {
					case 2:
						// 进入附加信息完善界面
						intent.setClass(context, SignupCompleteActivity.class);
						startActivity(intent);
						break;
					case 4:
						// 跳转到修改学生界面
						intent.setClass(context, AddChildrenActivity.class);
						startActivity(intent);
						break;
					case 5:
						signin();
						break;
					default:
						break;
					}
				} else {
					signin();
				}
			}

			@Override
			public void checkedFail() {
				// Shows the red error tip and plays the shake animation on it each time a drawing
				// fails.
				mGestureContentView.clearDrawlineState(1300L);
				tvTip.setVisibility(View.VISIBLE);
				tvTip.setText(Html.fromHtml("<font color='#c70c1e'>密码错误</font>"));
				Animation shakeAnimation = AnimationUtils.loadAnimation(SigninGestureCheckActivity.this,
						R.anim.shake);
				tvTip.startAnimation(shakeAnimation);
			}

		});
		mGestureContentView.setParentView(lyGesture);
	}

	/**
	 * 隐藏电话号码中间四位数字
	 * 
	 * @param mobile
	 * @return
	 */
	private String getProtectedMobile(String mobile) {
		// Example: "12345678901" becomes "123****8901", keeping characters 0 to 2 and 7 to 10.
		// Characters past the eleventh are dropped, and empty or shorter input returns "".
		String str = "";
		if (!TextUtils.isEmpty(mobile) && mobile.length() >= 11) {
			StringBuilder sb = new StringBuilder();
			sb.append(mobile.subSequence(0, 3));
			sb.append("****");
			sb.append(mobile.subSequence(7, 11));
			str = sb.toString();
		}

		return str;
	}

	/**
	 * 更新手势密码
	 * 
	 * @param gestureCode
	 */
	private void updateAndSignin(final String gestureCode) {
		// The dialog is dismissed in onPostExecute whatever the outcome.
		final ProgressDialog dialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		dialog.setMessage(getString(R.string.str_is_updating_gesture_code));
		dialog.show();
		final Activity activity = this;
		new AsyncTask<Void, Void, BaseJson>() {
			@Override
			protected BaseJson doInBackground(Void... params) {
				UserRequest request = new UserRequest(activity);
				UserAuth signinAuth = authorizeService.getSigninAuth();
				// Sends the field name "gesturePass" with the new code, authorized by the signin
				// token and id, for the displayed user's id.
				return request.update(signinAuth.getUserToken(), signinAuth.getUserId(), user.getId(),
						"gesturePass", gestureCode);
			}

			@Override
			protected void onPostExecute(BaseJson jsonResult) {
				dialog.dismiss();
				if (ApiUtils.isSuccessed(jsonResult)) {
					// Kept locally only once the server has it, so both hold the same gesture.
					user.setGesturePass(gestureCode);
					authorizeService.updateMemberInfo(user);
					signin();
				} else {
					// A failed update closes the screen without showing a message.
					activity.finish();
				}
			}
		}.execute();
	}

	private void signin() {
		final ProgressDialog dialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		dialog.setMessage(getString(R.string.str_is_signining));
		dialog.show();
		final Activity activity = this;
		new AsyncTask<Void, Void, UserJson>() {
			@Override
			protected UserJson doInBackground(Void... params) {
				UserRequest request = new UserRequest(activity);
				authorizeService.getSigninAuth();
				// Logs in with the user id as a string and the locally stored gesture as the
				// credential, so after updateAndSignin this is the new gesture.
				return request.loginNew(String.valueOf(user.getId()), user.getGesturePass(),
						2, 31);
			}

			@Override
			protected void onPostExecute(UserJson jsonResult) {
				dialog.dismiss();
				if (ApiUtils.isSuccessed(jsonResult)) {
					// 将得到的身份信息保存到本地
					authorizeService.saveUserAuth(jsonResult);

					// This local shadows the field, so the id and name used below come from the
					// server's response, not from the intent.
					User user = jsonResult.getResult().getUser();
					// 保存用户信息
					UserDao userDao = new UserDao(activity);
					userDao.saveOrUpdate(user);

					// 保存登录记录
					UserSigninDao userSigninDao = new UserSigninDao(activity);
					UserSignin userSignin = new UserSignin();
					userSignin.setUserName(user.getName());
					// Each login writes a record with the user name and a frequency of 1 through
					// saveOrUpdate.
					userSignin.setFrequency(1);
					userSigninDao.saveOrUpdate(userSignin);

					Intent data = new Intent();
					data.putExtra("userId", user.getId());
					redirectToHome(isRequestAuth, data, pushMessage);
					// 清空保存在本地的数据
					CompleteInfoHelper.getInstace(activity).clear();
				} else {
					// A null response falls back to the generic error string, otherwise the server
					// message is shown, and pressing the dialog button finishes the screen.
					String message = jsonResult == null ? getString(R.string.str_err_message) : jsonResult
							.getMsg();
					new UAlertDialog(activity).setMessage(message)
							.setOnClickListener(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									activity.finish();
								}
							}).show();
				}
			}
		}.execute();
	}

	@Override
	/**
	 * 处理从设置手势密码界面返回的结果
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On RESULT_OK the "gestureCode" extra is saved through updateAndSignin; otherwise the
		// screen stays only if the user already had a gesture.
		if (requestCode == ActionConstant.SET_GESTURE) {
			if (resultCode == RESULT_OK) {
				String gestureCode = data.getStringExtra("gestureCode");
				// 去更新手势密码
				updateAndSignin(gestureCode);
			} else {
				// 判断手势密码是否设置过
				if (StringUtils.isNullOrEmpty(user.getGesturePass())) {
					finish();
				}
			}
		}

		// 处理从密码验证界面返回的结果
		if (requestCode == ActionConstant.ADMIN_VERIFY && resultCode == RESULT_OK) {
			// 验证通过后重新设置手势密码
			Intent intent = new Intent(this, GestureEditActivity.class);
			// The editor's result comes back here under SET_GESTURE and is handled by the branch
			// above.
			startActivityForResult(intent, ActionConstant.SET_GESTURE);
		}
	}
}
