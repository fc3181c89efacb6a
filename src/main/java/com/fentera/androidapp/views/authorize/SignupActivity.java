/*
 * Runs a signup screen with three forms (phone, email and plain username) and shows one at a time
 * through a radio group. Each click handler checks its input locally and then calls a server
 * request. A successful phone or username check starts ChoiceIdentityActivity, and a successful
 * email registration starts EmailRegisterStep2. The phone flow expects the SMS send to run first:
 * that step stores the smsKey that the later code check sends along with the phone number and the
 * typed code. A result for request code 20002 is either handed to redirectToHome with the
 * isRequestAuth flag read in onStart, or passed back to the caller.
 */
package com.fentera.androidapp.views.authorize;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.system.ValidPhoneJson;
import com.fentera.api.request.SystemRequest;
import com.fentera.api.request.UserRequest;
import com.fentera.common.constant.AccountConstant;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.common.util.ApiUtils;
import com.fentera.common.util.StringUtils;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("HandlerLeak")
public class SignupActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Message codes for the handler; SEND_SMS_TIME_REST carries the seconds left in arg1.
	 */
	private static final int SEND_SMS_TIME_REST = 1;
	private static final int SET_BUTTON_SMS_ENABLED = 0;
	private static final int SIGNUP_CALLBACK = 5;
	/**
	 * Cached in onCreate so the SMS error callback can build its dialog.
	 */
	private Context context;
	@ViewInject(R.id.edtUserName)
	protected EditText edtUserName;
	@ViewInject(R.id.edtPasswordNormal)
	protected EditText edtPasswordNormal;
	@ViewInject(R.id.edtEmail)
	protected EditText edtEmail;
	@ViewInject(R.id.edtPasswordEmail)
	protected EditText edtPasswordEmail;
	@ViewInject(R.id.edtPhoneNum)
	protected EditText edtPhoneNum;
	@ViewInject(R.id.edtPhoneVC)
	protected EditText edtPhoneVC;
	@ViewInject(R.id.lyRegisterPhone)
	private LinearLayout lyRegisterPhone;
	@ViewInject(R.id.lyRegisterEmail)
	private LinearLayout lyRegisterEmail;
	@ViewInject(R.id.lyRegisterNormal)
	private LinearLayout lyRegisterNormal;
	/**
	 * Taken from the AuthorizeServiceImpl singleton; getAccountType is used here as the
	 * phone-format check.
	 */
	private AuthorizeService authorizeService;
	/**
	 * Read from the launching intent in onStart with a default of false, then passed to
	 * redirectToHome.
	 */
	private Boolean isRequestAuth;
	@ViewInject(R.id.btnSendSMS)
	private Button btnSendSMS;
	@ViewInject(R.id.btnSignupByPhone)
	protected Button btnSignupByPhone;
	private String phoneNum = "";
	/**
	 * Set only by a successful validPhone callback; until then it is empty, and that empty value
	 * is what validSmsCode receives.
	 */
	private String smsKey = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SystemBarHelper.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_signup_page);
		context = SignupActivity.this;
		authorizeService = AuthorizeServiceImpl.getInstance(SignupActivity.this);
		RadioGroup switchGroup = (RadioGroup) findViewById(R.id.rg_reg_switch);
		switchGroup.setOnCheckedChangeListener(this);
		// Fills the @ViewInject fields and binds the @OnClick methods, so those fields are null
		// before this line; the radio group is looked up directly for that reason.
		ViewUtils.inject(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reset each time the screen becomes visible, because the phone signup button is disabled
		// while a code check runs.
		btnSignupByPhone.setEnabled(true);
		isRequestAuth = this.getIntent().getBooleanExtra("isRequestAuth",
				false);
	}

	@OnClick(R.id.btnSendSMS)
	public void onSendSMSClick(View view) {
		phoneNum = edtPhoneNum.getText().toString();
		// Disabled first to block repeated taps; every failure path re-enables it, and on success
		// the countdown re-enables it.
		btnSendSMS.setEnabled(false);
		if (authorizeService.getAccountType(phoneNum).intValue() != AccountConstant.ACCOUNT_PHONE) {
			alert("手机号错误", "您输入的手机号格式错误，请输入正确的手机号码。");
			btnSendSMS.setEnabled(true);
			return;
		}

		SystemRequest systemRequest = new SystemRequest(SignupActivity.this);
		systemRequest.validPhone(phoneNum, 3,
				new AsyncRequestCallback<ValidPhoneJson>() {

					@Override
					public void onSuccess(ValidPhoneJson obj) {
						smsKey = obj.getResult().getSmsKey();
						// Counts down 60000 ms in 1000 ms ticks; with 45000 ms left, arg1 is 45
						// and the handler sets the label from that number.
						CountDownTimer timer = new CountDownTimer(60000, 1000) {

							@Override
							public void onTick(long millisUntilFinished) {
								Message msg = new Message();
								msg.what = SEND_SMS_TIME_REST;
								msg.arg1 = (int) (millisUntilFinished / 1000);
								handler.sendMessage(msg);
							}

							@Override
							public void onFinish() {
								btnSendSMS.setText("发送验证码");
								btnSendSMS.setEnabled(true);
							}
						};
						timer.start();
					}

					@Override
					public void onError(Integer code, String msg) {
						btnSendSMS.setEnabled(true);
						new UAlertDialog(context).setMessage(msg).show();
					}
				});
	}

	/**
	 * Created when the field initialises on the main thread, so handleMessage updates the button
	 * on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SET_BUTTON_SMS_ENABLED:
				SignupActivity.this.btnSendSMS.setText("发送验证码");
				btnSendSMS.setEnabled(true);
				break;
			case SEND_SMS_TIME_REST:
				SignupActivity.this.btnSendSMS.setText(msg.arg1 + "秒后重发");
				break;
			}
		};
	};

	@OnClick(R.id.btnSignupByPhone)
	public void onPhoneRegisterClick(View view) {
		final String smsCode = edtPhoneVC.getText().toString();
		phoneNum = edtPhoneNum.getText().toString();

		// Repeats the send-SMS phone check; nothing here confirms that a code was requested.
		if (authorizeService.getAccountType(phoneNum).intValue() != AccountConstant.ACCOUNT_PHONE) {
			alert("输入错入", "请输入正确的手机号。");
			return;
		}
		if (StringUtils.isNullOrEmpty(smsCode)) {
			alert("验证失败", getString(R.string.str_please_enter_the_currect_sms_code));
			return;
		}

		btnSignupByPhone.setEnabled(false);
		final Context activity = SignupActivity.this;

		// validSmsCode returns its result directly, so it runs in doInBackground, and
		// onPostExecute handles the result on the UI thread.
		new AsyncTask<Void, Void, BaseJson<Object>>() {
			@Override
			protected BaseJson<Object> doInBackground(Void... params) {
				SystemRequest systemRequest = new SystemRequest(
						SignupActivity.this);
				return systemRequest.validSmsCode(phoneNum, smsCode, smsKey);
			}

			@Override
			protected void onPostExecute(BaseJson<Object> verifyJson) {
				btnSignupByPhone.setEnabled(true);
				// On success, passes the phone number, code and smsKey with type 1 and the signup
				// flag; this activity stays open, so Back returns here.
				if (ApiUtils.isSuccessed(verifyJson)) {
					Intent intent = new Intent((Activity) activity,
							ChoiceIdentityActivity.class);
					intent.putExtra("userName", phoneNum);
					intent.putExtra("type", 1);
					intent.putExtra("smsCode", smsCode);
					intent.putExtra("smsKey", smsKey);
					intent.putExtra("signup", true);
					SignupActivity.this.startActivity(intent);
				} else {
					new UAlertDialog(SignupActivity.this).setMessage(
							ApiUtils.getMsg(verifyJson)).show();
				}
			}
		}.execute();
	}

	public boolean isEmail(String strEmail) {
		String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(strEmail);
		return matcher.matches();
	}

	@OnClick(R.id.btnSignupByEmail)
	public void onEmailRegisterClick(View view) {
		final String userName = edtEmail.getText().toString();
		final String password = edtPasswordEmail.getText().toString();
		if (!isEmail(userName)) {
			alert("输入错入", "请输入正确的邮箱。");
			return;
		}

		// Counts characters of any kind, so "abc123" passes at 6 and a 21-character password
		// fails; a line break does not match "." and also fails.
		Pattern pattern = Pattern.compile("^.{6,20}$");
		if (!pattern.matcher(password).matches()) {
			new UAlertDialog(SignupActivity.this)
					.setMessage("密码必须为6-20个位任意字符组成。").show();
			return;
		}

		UserRequest userRequest = new UserRequest(this);
		final Context activity = SignupActivity.this;
		// Unlike the other two flows, a successful email registration closes this activity after
		// starting the next step.
		userRequest.emailRegister(userName, password,
				new AsyncRequestCallback<BaseJson>() {
					@Override
					public void onSuccess(BaseJson obj) {
						Intent intent = new Intent((Activity) activity,
								EmailRegisterStep2.class);
						intent.putExtra("email", userName);
						SignupActivity.this.startActivity(intent);
						SignupActivity.this.finish();
					}

					@Override
					public void onError(Integer code, String msg) {
						new UAlertDialog((Activity) activity).setMessage(msg)
								.show();
					}
				});
	}

	@OnClick(R.id.btnSignupByNormal)
	public void onNormalRegisterClick(View view) {
		final String userName = edtUserName.getText().toString();
		final String password = edtPasswordNormal.getText().toString();
		String msg = verifySignup(userName, password);
		// verifySignup signals success with an empty string; null is accepted too.
		if (!(msg == null || msg.equals(""))) {
			alert("账号错误", msg);
			return;
		}

		Pattern pattern = Pattern.compile("^.{6,20}$");
		if (!pattern.matcher(password).matches()) {
			new UAlertDialog(SignupActivity.this)
					.setMessage("密码必须为6-20个位任意字符组成。").show();
			return;
		}

		UserRequest userRequest = new UserRequest(this);
		final Context activity = SignupActivity.this;
		// The server name check must succeed before signup is called with type 0; any error
		// message is shown as is.
		userRequest.nameCheck(userName, new AsyncRequestCallback<BaseJson>() {
			@Override
			public void onSuccess(BaseJson obj) {
				signup(userName, password, 0);
			}

			@Override
			public void onError(Integer code, String msg) {
				new UAlertDialog((Activity) activity).setMessage(msg).show();
			}
		});
	}

	/**
	 * Puts the plain password into the intent extras for the next screen and leaves this activity
	 * running.
	 */
	public void signup(String userName, String password, int type) {
		Intent intent = new Intent(this, ChoiceIdentityActivity.class);
		intent.putExtra("userName", userName);
		intent.putExtra("password", password);
		intent.putExtra("type", type);
		intent.putExtra("signup", true);
		startActivity(intent);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// All three forms are hidden first so that exactly one becomes visible; any id other than
		// the phone or email button shows the username form.
		lyRegisterPhone.setVisibility(View.GONE);
		lyRegisterEmail.setVisibility(View.GONE);
		lyRegisterNormal.setVisibility(View.GONE);
		switch (checkedId) {
		case R.id.rbRegisterPhone:
			lyRegisterPhone.setVisibility(View.VISIBLE);
			break;
		case R.id.rbRegisterEmail:
			lyRegisterEmail.setVisibility(View.VISIBLE);
			break;
		default:
			lyRegisterNormal.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the first failing rule, in order: a username shorter than 6 characters, then an
	 * empty password, then a password outside 6-20 characters. For example, "abcde" fails on
	 * length whatever the password is.
	 */
	private String verifySignup(String userName, String password) {
		String msg = "";
		if (userName.equals("") || userName.length() < 6) {
			msg = "账号必须为6位以上字符组成!";
		} else {
			if (password.equals("")) {
				msg = "您的密码不能为空。";
			} else {
				Pattern pattern = Pattern.compile("^.{6,20}$");
				if (!pattern.matcher(password).matches()) {
					msg = "密码必须由6-20位数字，字母或特殊字符组成。";
				}
			}
		}
		return msg;
	}

	@OnClick(R.id.lyTerm)
	public void onClicklllyTerm(View view) {
		// Opens the terms page in whatever app handles ACTION_VIEW for the URI.
		Uri uri = Uri.parse("http://app.example/terms");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	@OnClick(R.id.cbDisplayEmail)
	public void onPasswordDisplayEmailClick(View view) {
		CheckBox cbDisplay = (CheckBox) view;
		// When checked, the password shows as plain text; when unchecked, it is masked again.
		if (cbDisplay.isChecked()) {
			edtPasswordEmail
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
		} else {
			edtPasswordEmail
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		}
	}

	@OnClick(R.id.cbDisplayNormal)
	public void onPasswordDisplayNormalClick(View view) {
		CheckBox cbDisplay = (CheckBox) view;
		// Same toggle as the email form, applied to the username form's password field.
		if (cbDisplay.isChecked()) {
			edtPasswordNormal
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
		} else {
			edtPasswordNormal
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only request code 20002 is handled. RESULT_OK goes to redirectToHome, and any other
		// result code, with its data, is passed back to the caller before this activity finishes.
		if (requestCode == 20002) {
			if (resultCode == RESULT_OK) {
				redirectToHome(isRequestAuth, data, null);
			} else {
				setResult(resultCode, data);
				finish();
			}
		}
	}
}
