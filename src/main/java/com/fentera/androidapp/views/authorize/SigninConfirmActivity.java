/*
 * Shows each member of the signed-in account as a tappable, animated item and routes the chosen
 * member onward. bindData fills the AccountView from the AuthorizeService member list, and each
 * item carries its User as a tag that onClick reads back. Admin members go through
 * CompleteInfoHelper.checkNext to a setup screen or to the gesture check, while other members go
 * straight to the gesture check. A RESULT_OK from a started screen sends the user home, carrying
 * over isRequestAuth and pushMessage from the launching intent.
 */
package com.fentera.androidapp.views.authorize;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.androidapp.views.common.GestureEditActivity;
import com.fentera.androidapp.widget.AccountView;
import com.fentera.androidapp.widget.AsyncImageView;
import com.fentera.api.json.push.PushMessage;
import com.fentera.common.helper.CompleteInfoHelper;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.po.User;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.service.SysApplication;

import java.util.List;

public class SigninConfirmActivity extends BaseActivity implements View.OnClickListener {

  private AccountView _accountView;

  private Context _context;

  private AuthorizeServiceImpl authorizeService;
  @SuppressWarnings("unused")
  private Button btnChange;

  /**
   * Read from the "model" extra, defaulting to false.
   */
  private Boolean isFirstSignin;

  /**
   * 是否为处理其他第三方请求。
   */
  private Boolean isRequestAuth;

  private PushMessage pushMessage;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    SystemBarHelper.initSystemBar(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.account_signin_confirm_page);
    _context = SigninConfirmActivity.this;
    _accountView = (AccountView)findViewById(R.id.account_view);
    authorizeService = AuthorizeServiceImpl.getInstance(this);
    isFirstSignin = getIntent().getBooleanExtra("model", false);
    isRequestAuth = getIntent().getBooleanExtra("isRequestAuth", false);
    pushMessage = (PushMessage)getIntent().getSerializableExtra("pushMessage");
    bindData();
  }

  private void bindData() {
    List<User> memberList = authorizeService.getMemberList();
    // The count is stored in a static field before any item is added, and each index is set just
    // before that item's addView.
    AccountView._num = memberList.size();
    for (int i = 0; i < memberList.size(); i++) {
      _accountView.set_index(i);
      _accountView.addView(getUserView(memberList.get(i)));
    }
  }

  private View getUserView(User userInfo) {
    View view =
        LayoutInflater.from(SigninConfirmActivity.this).inflate(
            R.layout.account_signin_confirm_list_item, null);
    TextView nickNameView = (TextView)view.findViewById(R.id.nickName);
    AsyncImageView avatarImgView = (AsyncImageView)view.findViewById(R.id.portrait);
    RelativeLayout rllyIm = (RelativeLayout)view.findViewById(R.id.rllyIm);
    nickNameView.setText(getName(userInfo));
    avatarImgView.setImageUrl(userInfo.getAvatarUri(), true);
    // The tag is what onClick casts back to find the tapped member.
    view.setTag(userInfo);
    view.setOnClickListener(this);
    Animation animation =
        AnimationUtils.loadAnimation(SigninConfirmActivity.this, R.anim.account_scale_alpha);
    rllyIm.startAnimation(animation);
    return view;
  }

  /**
   * 读取昵称，为空时取默认值。
   * 
   * @param item
   * @return
   */
  private String getName(User item) {
    String displayName = item.getNickname();
    // A null or empty nickname is replaced by a fixed default label.
    if (displayName == null || displayName.equals("")) {
      displayName = "未设昵称";
    }
    return displayName;
  }

  /**
   * Signs out, opens a new SigninActivity, then calls SysApplication's clear.
   */
  public void OnClickChangeAccout(View view) {
    AuthorizeServiceImpl.getInstance(SigninConfirmActivity.this).logout();
    Intent intent = new Intent(SigninConfirmActivity.this, SigninActivity.class);
    startActivity(intent);
    SysApplication.getInstance().clear();
  }

  @Override
  public void onClick(View v) {

    User user = (User)v.getTag();
    // With the model extra set, the tapped member goes to HomeActivity without the setup checks.
    if (user.getId().equals(user.getId()) && isFirstSignin) {
      redirectTo(HomeActivity.class);
    }

    else if (user.getIsAdmin().equals(1)) {
      CompleteInfoHelper completeInfoHelper = CompleteInfoHelper.getInstace(_context);
      completeInfoHelper.setUser(user);
      int next = completeInfoHelper.checkNext();
      Intent i = new Intent();
      i.putExtra("type", 4);
      i.putExtra("user", user);
      i.putExtra("isRequestAuth", isRequestAuth);
      i.putExtra("pushMessage", pushMessage);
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
          // Step 5 goes straight home in SigninActivity, but here it still passes the gesture
          // check. onActivityResult handles the check's OK result.
          Intent intent = new Intent(this, SigninGestureCheckActivity.class);
          intent.putExtra("user", user);
          intent.putExtra("isRequestAuth", isRequestAuth);
          intent.putExtra("pushMessage", pushMessage);
          startActivityForResult(intent, 1);
          break;
        default:
          break;
      }
    } else {
      // Non-admins only have the helper's user set, with no checkNext step.
      CompleteInfoHelper completeInfoHelper = CompleteInfoHelper.getInstace(_context);
      completeInfoHelper.setUser(user);
      Intent intent = new Intent(this, SigninGestureCheckActivity.class);
      intent.putExtra("user", user);
      intent.putExtra("isRequestAuth", isRequestAuth);
      intent.putExtra("pushMessage", pushMessage);
      startActivityForResult(intent, 1);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any request code with RESULT_OK goes home, and every other result is ignored.
    switch (resultCode) {
      case RESULT_OK:
        redirectToHome(isRequestAuth, data, pushMessage);
        break;

      default:
        break;
    }
  }

  @Override
  public void onBackPressed() {
    // Back returns RESULT_CANCELED with userId 0, so SigninActivity's onActivityResult does not go
    // home.
    onActionCallback(RESULT_CANCELED, 0);
  }

  /**
   * @param resultCode
   *          ： 回调码
   * @param userId
   *          ： 回调用户ID
   */
  private void onActionCallback(int resultCode, Integer userId) {
    Intent data = new Intent();
    data.putExtra("userId", userId);
    setResult(resultCode, data);
    finish();
  }
}
