/*
 * Drives the sign-in screen. On creation it fills the fields from the last saved history and, if
 * stored credentials exist, tries to sign in with them automatically; otherwise it signs in when
 * the button is pressed. Both paths go through isAuthorized, which calls UserRequest.signin, saves
 * history and auth through the AuthorizeService on success, and reports to a BooleanCallback.
 * onSuccessCallback then opens SigninConfirmActivity so the user can pick a member, or follows
 * CompleteInfoHelper.checkNext to a setup screen or home. The isRequestAuth and pushMessage extras
 * from the launching intent are passed on to each next screen.
 */
package com.fentera.androidapp.views.authorize;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.ForgotPasswordVerifyActivity;
import com.fentera.androidapp.views.common.GestureEditActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.push.PushMessage;
import com.fentera.api.json.user.UserJson;
import com.fentera.api.request.UserRequest;
import com.fentera.common.callback.BooleanCallback;
import com.fentera.common.constant.ActionConstant;
import com.fentera.common.helper.CompleteInfoHelper;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.common.util.CommonUtils;
import com.fentera.common.util.StringUtils;
import com.fentera.po.SigninHistory;
import com.fentera.po.User;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.service.SysApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SigninActivity extends BaseActivity {

  @ViewInject(R.id.edtUserName)
  private EditText edtUserName;
  @ViewInject(R.id.edtPassword)
  private EditText edtPassword;
  private AuthorizeService authorizeService;
  private Context _context;
  /**
   * Password filled in from the saved history; userNameWatcher compares the password field against
   * it to tell whether the field still holds the remembered value.
   */
  private String defaultPassword;
  /**
   * Read from the launching intent with false as default; it decides how back is handled and is
   * forwarded to every screen opened from here.
   */
  private Boolean isRequestAuth;
  /**
   * Created only in onClickbtnQQAuth, so it stays null until the QQ button is pressed.
   */
  private Tencent tencent;

  private PushMessage pushMessage;

  /**
   * Receives the QQ login result, stores the openid and access token on the Tencent instance, then
   * requests the user info with that token. A JSONException while reading the fields is only
   * printed, and the token is still read afterwards.
   */
  private IUiListener iUiListener = new IUiListener() {
    @Override
    public void onComplete(Object response) {
      try {
        JSONObject obj = (JSONObject)response;
        tencent.setOpenId(obj.getString("openid"));
        tencent.setAccessToken(obj.getString("access_token"), obj.getString("expires_in"));
      } catch (JSONException e) {
        e.printStackTrace();
      }
      QQToken qqToken = tencent.getQQToken();
      UserInfo info = new UserInfo(getApplicationContext(), qqToken);
      info.getUserInfo(new IUiListener() {

        @Override
        public void onError(UiError error) {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete(Object userInfoResponse) {
        }
      });
    }

    @Override
    public void onError(UiError error) {

    }

    @Override
    public void onCancel() {

    }
  };

  /**
   * 用户名被修改时，若密码框仍为历史记录中的密码，则清空密码并停止监听
   */
  private TextWatcher userNameWatcher = new TextWatcher() {

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Once the user name is edited while the password still equals the remembered one, the
      // password is cleared so it is not sent for a different name. Removing the watcher makes
      // this happen at most once per checkHistory call.
      if (edtPassword.getText().toString().equals(defaultPassword)) {
        edtPassword.setText("");
        edtUserName.removeTextChangedListener(userNameWatcher);
      }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {}
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    SystemBarHelper.setStatusAndNavagationTransparent(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.account_signin_page);
    // Binds the @ViewInject fields and @OnClick handlers, so it must run after setContentView has
    // created the views.
    ViewUtils.inject(this);
    _context = SigninActivity.this;
    authorizeService = AuthorizeServiceImpl.getInstance(this);
    // 远程认证（跳转）
    this.isRequestAuth = getIntent().getBooleanExtra("isRequestAuth", false);
    pushMessage = (PushMessage)getIntent().getSerializableExtra("pushMessage");
    Log.e("SigninActivity", String.valueOf(isRequestAuth));
    // Credentials saved by an earlier successful sign-in; null means no automatic attempt is made.
    final UserAuth auth = authorizeService.getSigninAuth();
    // Runs before the automatic attempt so the fields show the history while the request is
    // pending, and runs again if that attempt fails.
    checkHistory();
    if (auth != null) {
      isAuthorized(auth.getUserName(), auth.getPassword(), new BooleanCallback() {

        @Override
        public void is(Boolean is, String errorMsg) {
          if (is) {
            onSuccessCallback();
          } else {
            checkHistory();
          }
        }
      });
    }
  }

  @OnClick(R.id.btnQQAuth)
  public void onClickbtnQQAuth(View view) {
    // 初始化QQ API

    tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

    // The login result comes back through onActivityResult, which hands it to iUiListener.
    tencent.login(SigninActivity.this, "all", iUiListener);

  }

  /**
   * A null or empty user name or password fails at once with a local message, and no request is
   * sent. Otherwise the server sign-in runs asynchronously. Only on success are the credentials
   * saved as the last history and as the sign-in auth, so a failed attempt leaves the stored data
   * unchanged and passes the server's message to the callback.
   */
  private void isAuthorized(final String userName, final String password,
      final BooleanCallback booleanCallback) {
    if (StringUtils.isNullOrEmpty(userName) || StringUtils.isNullOrEmpty(password)) {
      booleanCallback.is(false, getString(R.string.str_user_name_or_password_need_not_empty));
      return;
    }
    UserRequest userRequest = new UserRequest(_context);
    userRequest.signin(userName, password, new AsyncRequestCallback<UserJson>() {

      public void onSuccess(UserJson data) {
        authorizeService.saveHistory(userName, password);
        authorizeService.saveSigninAuth(data, userName, password);
        booleanCallback.is(true, "");
      };

      @Override
      public void onError(Integer code, String msg) {
        booleanCallback.is(false, msg);
      };
    });
  }

  @OnClick(value = R.id.buttonSignin)
  public void onSigninClick(View view) {
    // Without a network only an alert is shown, and neither the progress dialog nor the request
    // starts.
    if (!CommonUtils.isNetWorkConnected(_context)) {
      new UAlertDialog(_context).setMessage(getResources().getString(R.string.str_nonet)).show();
      return;
    }
    // All spaces are removed, so "a b" is sent as "ab".
    String userName = edtUserName.getText().toString().replaceAll(" ", "");
    String password = edtPassword.getText().toString().replaceAll(" ", "");
    // The dialog cannot be cancelled, so the user cannot act while the request is pending. The
    // callback dismisses it on both success and failure.
    final ProgressDialog progressDialog = new ProgressDialog(SigninActivity.this, 3);
    progressDialog.setMessage("正在进入爱智游，请耐心等待片刻。");
    progressDialog.setCancelable(false);
    progressDialog.show();
    isAuthorized(userName, password, new BooleanCallback() {

      @Override
      public void is(Boolean is, String errorMsg) {
        progressDialog.dismiss();
        if (is) {
          onSuccessCallback();
        } else {
          new UAlertDialog(_context).setMessage(errorMsg).show();
        }
      }
    });
  }

  @OnClick(value = R.id.buttonForgotPassword)
  public void onForgotPasswordClick(View view) {
    redirectTo(ForgotPasswordVerifyActivity.class);
  }

  @OnClick(value = R.id.buttonSignup)
  public void onSignupClick(View view) {
    Intent intent = new Intent(SigninActivity.this, SignupActivity.class);
    // Forwarded so the sign-up flow can tell whether it serves an external auth request.
    intent.putExtra("isRequestAuth", isRequestAuth);
    startActivity(intent);
  }

  @OnClick(value = R.id.checboxPasswordDisplay)
  public void onPasswordDisplayClick(View view) {
    CheckBox checkBox = (CheckBox)view;
    // A checked box shows the password as plain text, and an unchecked one masks it again.
    if (checkBox.isChecked()) {
      edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    } else {
      edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
  }

  /**
   * 检查获取本地登录记录，并初始化字段
   */
  private void checkHistory() {
    // Without history the fields keep their current text and no watcher is added.
    SigninHistory history = authorizeService.getLastHistory();
    if (history != null) {
      edtUserName.setText(history.getUserName());
      edtPassword.setText(history.getPassword());
      defaultPassword = history.getPassword();
      // Puts the cursor after the filled-in user name.
      edtUserName.setSelection(history.getUserName().length());
      edtUserName.addTextChangedListener(userNameWatcher);

    }
  }

  /**
   * 登录成功回调
   */
  private void onSuccessCallback() {
    // With more than one member and getIsAdmin not equal to 0, the user picks a member in
    // SigninConfirmActivity. For example, two members and isAdmin 1 take that branch, while a
    // single member always takes the else branch. There, checkNext chooses the step: 1 to 4 open
    // the matching setup screen with the shared extras, 5 makes the user current and goes home,
    // and any other value does nothing.
    User user = authorizeService.getSigninUser();
    List<User> memberList = authorizeService.getMemberList();
    if (memberList.size() > 1 && !user.getIsAdmin().equals(0)) {
      Intent intent = new Intent(SigninActivity.this, SigninConfirmActivity.class);
      intent.putExtra("isRequestAuth", isRequestAuth);
      intent.putExtra("pushMessage", pushMessage);
      startActivityForResult(intent, ActionConstant.SIGNIN_SELECT_USER);
    } else {
      CompleteInfoHelper completeInfoHelper = CompleteInfoHelper.getInstace(_context);
      completeInfoHelper.setUser(user);
      int next = completeInfoHelper.checkNext();
      Intent i = new Intent();
      i.putExtra("type", 4);
      i.putExtra("user", user);
      i.putExtra("isRequestAuth", isRequestAuth);
      i.putExtra("pushMessage", pushMessage);
      // The same values are kept on the shared helper as well as in the intent.
      completeInfoHelper.setPushMessage(pushMessage);
      completeInfoHelper.setRequestAuth(isRequestAuth);
      switch (next) {
        case 1:
          i.setClass(_context, ChoiceIdentityActivity.class);
          startActivity(i);
          break;
        case 2:
          i.setClass(_context, SignupCompleteActivity.class);
          startActivity(i);
          break;
        case 3:
          i.setClass(_context, GestureEditActivity.class);
          startActivity(i);
          break;
        case 4:
          i.setClass(_context, AddChildrenActivity.class);
          startActivity(i);
          break;
        case 5:
          authorizeService.setCurrentUser(user.getId());
          Intent data = new Intent();
          data.putExtra("userId", user.getId());
          redirectToHome(isRequestAuth, data, pushMessage);
          // Cleared only after the home redirect, once no setup step remains.
          completeInfoHelper.clear();
          break;
        default:
          break;
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The member choice result goes home with the returned data. The next branch first makes the
    // returned userId current, with 0 when the extra is absent. The last branch passes the QQ
    // login data to the Tencent SDK, which reports to iUiListener.
    if (requestCode == ActionConstant.SIGNIN_SELECT_USER
        && resultCode == RESULT_OK) {
      redirectToHome(isRequestAuth, data, pushMessage);
    } else if (requestCode == 20001
        && resultCode == RESULT_OK) {
      Integer userId = data.getIntExtra("userId", 0);
      authorizeService.setCurrentUser(userId);
      redirectToHome(isRequestAuth, data, pushMessage);
    } else if(requestCode == 11101 && resultCode == RESULT_OK) {
      // QQ登录结果
      tencent.handleLoginData(data, iUiListener);
    }
  }

  @Override
  public void onBackPressed() {
    // A normal sign-in leaves by clearing the app's other activities. An auth request instead
    // returns RESULT_CANCELED to its caller.
    if (!isRequestAuth) {
      SysApplication.getInstance().clearExcept(this);
      super.onBackPressed();
    } else {
      Intent intent = new Intent();
      setResult(RESULT_CANCELED, intent);
      finish();
    }
  }

}
