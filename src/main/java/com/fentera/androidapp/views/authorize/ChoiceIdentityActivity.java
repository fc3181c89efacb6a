/*
 * Lets the user pick a family identity: two fixed rows, two more rows for a passed non-admin user,
 * and a dialog list of six further identities. The intent's type decides which credentials were
 * passed and where the choice goes. Type 4 calls complete(), which saves the identity through
 * CompleteInfoHelper and routes by its checkNext result. Any other type calls register(), which
 * forwards the credentials and identity to SignupCompleteActivity.
 */
package com.fentera.androidapp.views.authorize;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.register.IdentityAdapter;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.common.GestureEditActivity;
import com.fentera.androidapp.views.dialogs.CommonListViewDialog;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.widget.AccountView;
import com.fentera.androidapp.widget.AsyncImageView;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.push.PushMessage;
import com.fentera.common.helper.CompleteInfoHelper;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.po.User;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_register_identity)
public class ChoiceIdentityActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.accountview)
	private AccountView accountview;
	@ViewInject(R.id.rllySwitchAccount)
	private RelativeLayout rllySwitchAccount;

	private LayoutInflater layoutInflater;
	private Context context;
	private String userName;
	private String password;
	private String smsCode;
	private String smsKey;
	private User user;
	/**
	 * -1 when no type extra was given; 4 means an existing user is completing their profile.
	 */
	private int type;
	private Boolean isSignup;
	private Boolean isRequestAuth;
	private PushMessage pushMessage;
	/**
	 * Candidate identities for the extra dialog; the position the dialog returns is an index into
	 * this list.
	 */
	List<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemBarHelper.setStatusAndNavagationTransparent(this);
		ViewUtils.inject(this);
		layoutInflater = LayoutInflater.from(this);
		context = this;
		// 其他身份 候选列表
		{
			list.add("爷爷");
			list.add("奶奶");
			list.add("外公");
			list.add("外婆");
			list.add("舅舅");
			list.add("舅妈");
		}
		type = getIntent().getIntExtra("type", -1);
		userName = getIntent().getStringExtra("userName");
		isSignup = getIntent().getBooleanExtra("signup", false);
		isRequestAuth = getIntent().getBooleanExtra("isRequestAuth",false);
		pushMessage=(PushMessage) getIntent().getSerializableExtra("pushMessage");
		// With a type present the account-switch row is hidden and only one credential set is
		// read: type 1 reads the SMS extras, type 4 reads the user, and any other type reads the
		// password. Fields that are not read stay null.
		if (type != -1) {
			rllySwitchAccount.setVisibility(View.GONE);
			if (type == 1) {
				smsCode = getIntent().getStringExtra("smsCode");
				smsKey = getIntent().getStringExtra("smsKey");
			} else if (type == 4) {
				user = (User) getIntent().getSerializableExtra("user");
			} else {
				password = getIntent().getStringExtra("password");
			}
		}
		init();
	}

	private void init() {
		// The value assigned always equals the number of rows added to accountview so far: 2 here,
		// 4 after the two extra rows.
		AccountView._num = 2;
		accountview.addView(getView("爸爸"));
		accountview.addView(getView("妈妈"));
		// 非管理员用户 额外显示儿子和女儿
		if (user != null && !user.getIsAdmin().equals(1)) {
			AccountView._num = 4;
			accountview.addView(getView("儿子"));
			accountview.addView(getView("女儿"));
		}
	}

	/**
	 * The identity string is also stored as the row's tag, which is how onClick recovers the
	 * choice.
	 */
	private View getView(String identity) {
		View view = layoutInflater.inflate(R.layout.account_signin_confirm_list_item, null);
		TextView nickNameView = (TextView) view.findViewById(R.id.nickName);
		AsyncImageView avatarImgView = (AsyncImageView) view.findViewById(R.id.portrait);
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rllyIm);
		nickNameView.setText(identity);
		avatarImgView.setImageBitmap(getBimap(getIdentityId(identity)));
		view.setTag(identity);
		view.setOnClickListener(this);
		AnimationUtils.loadAnimation(this, R.anim.account_scale_alpha);
		return view;
	}

	private int getIdentityId(String identity) {
		int id = -1;
		// Only the four row labels map to drawables; any identity from the extra list keeps -1,
		// for which getBimap returns null.
		id = identity.equals("爸爸") ? R.drawable.head_03
				: identity.equals("妈妈") ? R.drawable.head_06
						: identity.equals("儿子") ? R.drawable.head_09
								: identity.equals("女儿") ? R.drawable.head_04 : id;
		return id;
	}

	private Bitmap getBimap(int id) {
		Bitmap bitmap = null;
		if (id != -1) {
			Resources r = context.getResources();
			InputStream is = r.openRawResource(id);
			BitmapDrawable bmpDraw = new BitmapDrawable(is);
			bitmap = bmpDraw.getBitmap();
		}
		return bitmap;
	}

	@OnClick(R.id.lllyAddIdentity)
	public void onClicklllyAddIdentity(View view) {
		IdentityAdapter adapter = new IdentityAdapter(context, 1,
				list);
		CommonListViewDialog dialog = new CommonListViewDialog(context, "其他身份", adapter, 0,
				new CommonListViewDialog.OnClickListner() {

					@Override
					public void onSureClick(int postion) {
						// -1 means the dialog was confirmed with nothing selected.
						if (postion != -1) {
							String identity = list.get(postion);
							if (type == 4) {
								complete(identity);
							} else {
								register(identity);
							}
						} else {
							new UAlertDialog(context).setMessage("请选择合适的身份").show();
						}
					}

					@Override
					public void onCanclClick() {
					}
				});
		dialog.show();
	}

	/**
	 * All credential extras are sent even when null for this type; finishing means back does not
	 * return here.
	 */
	private void register(String identity) {
		Intent intent = new Intent(context, SignupCompleteActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("identity", identity);
		intent.putExtra("userName", userName);
		intent.putExtra("smsCode", smsCode);
		intent.putExtra("smsKey", smsKey);
		intent.putExtra("password", password);
		startActivity(intent);
		finish();
	}

	private void complete(String identity) {
		final CompleteInfoHelper completeInfoHelper = CompleteInfoHelper.getInstace(context);
		user.setIdentity(identity);
		completeInfoHelper.setUser(user);
		completeInfoHelper.updateUserInfo(this, new CompleteInfoHelper.UpdataInfoCallBack() {

			@Override
			public void updateCallBack(BaseJson userJson) {
				// checkNext picks the next screen, and each target receives type 4 and the user: 2
				// opens SignupCompleteActivity, 3 GestureEditActivity, 4 AddChildrenActivity, and
				// 5 goes home or to a gesture check. Any other value starts nothing before
				// finishing.
				int next = completeInfoHelper.checkNext();
				Intent intent = new Intent();
				intent.putExtra("type", 4);
				intent.putExtra("user", user);
				switch (next) {
				case 2:
					intent.setClass(context, SignupCompleteActivity.class);
					startActivity(intent);
					break;
				case 3:
					intent.setClass(context, GestureEditActivity.class);
					startActivity(intent);
					break;
				case 4:
					intent.setClass(context, AddChildrenActivity.class);
					startActivity(intent);
					break;
				case 5:
					User signinUser = AuthorizeServiceImpl.getInstance(context).getSigninUser();
					List<User> members = AuthorizeServiceImpl.getInstance(context).getMemberList();
					//判断是否存在子帐号
					if (members.size() <= 1 || signinUser.getIsAdmin().equals(0)) {
						Intent data = new Intent();
						data.putExtra("userId", user.getId());
						redirectToHome(isRequestAuth,data,pushMessage);
					}else{
						Intent gestureIntent = new Intent(context, SigninGestureCheckActivity.class);
						gestureIntent.putExtra("user", user);
						gestureIntent.putExtra("isRequestAuth", isRequestAuth);
						gestureIntent.putExtra("pushMessage", pushMessage);
						startActivityForResult(gestureIntent,  1);
					}
					break;
				}
				// Runs after every branch of the switch, so this screen never stays open once the
				// update callback fires.
				finish();
			}
		});
	}

	@Override
	public void onClick(View view) {
		String identity = (String) view.getTag();
		if (type == 4) {
			complete(identity);
		} else {
			register(identity);
		}
	}

	/**
	 * True when nickname, birth date or region is null or an empty string.
	 */
	private boolean isNeedComplete() {
		return user.getNickname() == null || user.getNickname().equals("") || user.getBirthDate() == null
				|| user.getBirthDate().equals("") || user.getRegion() == null || user.getRegion().equals("");
	}
}
