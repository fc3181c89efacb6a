/*
 * Shows the signed-in user's profile and applies edits that come back from child screens. onCreate
 * looks up the views and builds the action-name map, then starts a background task. That task
 * fetches the user with the stored token and id and fills each field, with placeholder text for
 * empty values. Edits arrive in onActivityResult, keyed by request code: text edits update the
 * cached User and its view, while an avatar result fetches the whole profile again and closes the
 * avatar panel. The cached User stays null until the first fetch succeeds.
 */
package com.fentera.androidapp.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.widget.AsyncImageView;
import com.fentera.api.json.user.UserJson;
import com.fentera.api.request.UserRequest;
import com.fentera.po.User;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;

import java.util.HashMap;

/**
 * 个人信息显示、更新页面
 */
@SuppressLint("ShowToast")
public class SettingEditActivity extends BaseActivity {
	/**
	 * Request codes matched in onActivityResult. The seven field codes are registered under their
	 * own constant names in actionMap, and the avatar code is used when launching the avatar
	 * screen.
	 */
	private static final int ACTION_EDIT_REALNAME = 0x0001; // 修改真实姓名
	private static final int ACTION_EDIT_NICKNAME = 0x0002; // 修改昵称
	private static final int ACTION_EDIT_GENDER = 0x0003; // 修改性别
	private static final int ACTION_EDIT_QQ = 0x0004; // 修改QQ
	private static final int ACTION_EDIT_ADDRESS = 0x0005; // 修改邮寄地址
	private static final int ACTION_EDIT_POSTCODE = 0x0006; // 修改邮政编码
	private static final int ACTION_EDIT_ISCITY = 0x0007; // 修改城镇/农村
	private static final int ACTION_EDIT_AVATAR = 0x000A; // 修改头像

	private ViewHolder viewHolder;

	private AuthorizeService authorizeService;

	/**
	 * Profile from the last successful GetDataTask. It is null before that, which onNavLinkClick
	 * checks and onActivityResult writes into.
	 */
	private User signinUser;
	/**
	 * Maps a view tag string such as "ACTION_EDIT_QQ" to its request code; filled in initialize.
	 */
	private HashMap<String, Integer> actionMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ucenter_setting_edit_page);
		// The service must be set before bindData, because the task reads it in the background.
		authorizeService = AuthorizeServiceImpl.getInstance(this);
		// initialize must run before bindData, since onPostExecute writes into the viewHolder
		// views.
		initialize();
		bindData();
	}

	// 点击修改头像
	public void onAvatarClick(View v) {
		// The outer panel is made visible first so the inner layout's slide-in animation can be
		// seen.
		viewHolder.pannelAvatarEdit.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_bottom_in);
		viewHolder.pannelAvatarEditInner.startAnimation(animation);
	}

	// 隐藏头像修改面板
	public void onAvatarHide(View v) {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_bottom_out);
		viewHolder.pannelAvatarEditInner.startAnimation(animation);
		viewHolder.pannelAvatarEdit.setVisibility(View.GONE);
	}

	// 点击拍照
	public void onCameraClick(View v) {
		Intent intent = new Intent(this, SettingEditAvatarActivity.class);
		// The "model" extra carries CAMERA or FOLDER; both paths come back under
		// ACTION_EDIT_AVATAR.
		intent.putExtra("model", "CAMERA");
		this.startActivityForResult(intent, ACTION_EDIT_AVATAR);
	}

	// 点击相册
	public void onFolderClick(View v) {
		Intent intent = new Intent(this, SettingEditAvatarActivity.class);
		intent.putExtra("model", "FOLDER");
		this.startActivityForResult(intent, ACTION_EDIT_AVATAR);
	}

	// 指定操作
	public void onNavLinkClick(View v) {
		// Until the profile has loaded, a tap shows a toast and goes no further.
		if (signinUser == null) {
			String msg = "用户数据获取异常";
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			return;
		}
		// The clicked view's tag names the action, e.g. tag "ACTION_EDIT_GENDER" looks up 3; a tag
		// not in the map gives null.
		String actionname = v.getTag().toString();
		Integer action = actionMap.get(actionname);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled child screen leaves the user and views
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			// Stays empty when the returned intent has no "result" extra.
			String value = "";
			if (data != null && data.getExtras() != null && data.getExtras().containsKey("result")) {
				value = data.getExtras().getString("result");
			}
			switch (requestCode) {
			case ACTION_EDIT_REALNAME:
				signinUser.setRealName(value);
				viewHolder.txtRealName.setText(value);
				break;
			case ACTION_EDIT_NICKNAME:
				signinUser.setNickname(value);
				viewHolder.txtNickName.setText(value);
				// The nickname case also hands the updated user to updateDb.
				updateDb(signinUser);
				break;
			case ACTION_EDIT_GENDER:
				signinUser.setGender(Integer.valueOf(value));
				// Value "1" shows 男 and any other value shows 女, e.g. "2" gives 女.
				viewHolder.txtGender.setText(value.equals("1") ? "男" : "女");
				break;
			case ACTION_EDIT_QQ:
				signinUser.setQq(value);
				viewHolder.txtQQ.setText(value);
				break;
			case ACTION_EDIT_ADDRESS:
				signinUser.setPostAddress(value);
				viewHolder.txtAddress.setText(value);
				break;
			case ACTION_EDIT_POSTCODE:
				signinUser.setPostCode(value);
				viewHolder.txtPostCode.setText(value);
				break;
			case ACTION_EDIT_ISCITY:
				signinUser.setIsCity(Integer.valueOf(value));
				// Value "1" shows 城镇 and any other value shows 农村.
				viewHolder.txtIsCity.setText(value.equals("1") ? "城镇" : "农村");
				break;
			case ACTION_EDIT_AVATAR:
				// The whole profile is fetched again so the new avatar URL is shown, then the
				// panel closes; passing null is fine because onAvatarHide does not read its View.
				bindData();
				onAvatarHide(null);
				break;
			default:
				// ignore
				break;
			}
		}
	}

	private void updateDb(User signinUser) {
		// Forwards the edited user to the authorize service.
		authorizeService.updateMemberInfo(signinUser);

	}

	private void initialize() {
		viewHolder = new ViewHolder();
		viewHolder.imgAvatar = (AsyncImageView) findViewById(R.id.img_avatar);
		viewHolder.txtRealName = (TextView) findViewById(R.id.txtTrueName);
		viewHolder.txtNickName = (TextView) findViewById(R.id.txtNickName);
		viewHolder.txtGender = (TextView) findViewById(R.id.txtGender);
		viewHolder.txtQQ = (TextView) findViewById(R.id.txtQQ);
		viewHolder.txtAddress = (TextView) findViewById(R.id.txtAddress);
		viewHolder.txtPostCode = (TextView) findViewById(R.id.txtPostCode);
		viewHolder.txtIsCity = (TextView) findViewById(R.id.txtIsCity);

		viewHolder.pannelAvatarEdit = (RelativeLayout) findViewById(R.id.pannel_avatar_edit);
		viewHolder.pannelAvatarEditInner = (LinearLayout) findViewById(R.id.pannel_avatar_edit_inner);

		actionMap = new HashMap<String, Integer>();
		actionMap.put("ACTION_EDIT_REALNAME", ACTION_EDIT_REALNAME);
		actionMap.put("ACTION_EDIT_NICKNAME", ACTION_EDIT_NICKNAME);
		actionMap.put("ACTION_EDIT_GENDER", ACTION_EDIT_GENDER);
		actionMap.put("ACTION_EDIT_QQ", ACTION_EDIT_QQ);
		actionMap.put("ACTION_EDIT_ADDRESS", ACTION_EDIT_ADDRESS);
		actionMap.put("ACTION_EDIT_POSTCODE", ACTION_EDIT_POSTCODE);
		actionMap.put("ACTION_EDIT_ISCITY", ACTION_EDIT_ISCITY);
	}

	private void bindData() {
		// Each call starts a new fetch; its result is applied on the main thread in onPostExecute.
		new GetDataTask().execute();
	}

	private class GetDataTask extends AsyncTask<Void, Void, UserJson> {

		@Override
		protected UserJson doInBackground(Void... arg0) {
			UserAuth auth = authorizeService.getUserAuth();
			UserJson result = null;
			try {
				UserRequest req = new UserRequest(SettingEditActivity.this);
				// The same user id is passed for both id arguments, so the signed-in user asks for
				// their own record.
				result = req.get(auth.getUserToken(), auth.getUserId(), auth.getUserId());
			} catch (Exception e) {
				// Any failure becomes null, which onPostExecute reports with the generic error
				// text.
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(UserJson result) {

			// Code 0 means success; a non-zero code shows the server's msg in an alert, and the
			// views keep their previous text.
			if (result == null || !result.getCode().equals(0)) {
				String msg;
				if (result == null) {
					msg = "获取用户信息出错。请稍后再试。";
				} else {
					msg = result.getMsg();
				}
				UAlertDialog dialog = new UAlertDialog(SettingEditActivity.this);
				dialog.setMessage(msg).show();
				return;
			}

			// Replaces the cached user so later edits in onActivityResult apply to the fresh copy.
			signinUser = result.getResult().getUser();
			viewHolder.imgAvatar.setImageUrl(signinUser.getAvatarUri(), true);
			viewHolder.txtRealName.setText(getText(signinUser.getRealName(), "未设姓名"));
			viewHolder.txtNickName.setText(getText(signinUser.getNickname(), "未设昵称"));

			viewHolder.txtAddress.setText(getText(signinUser.getPostAddress(), "未填写地址"));

			viewHolder.txtGender.setText(getGenderText(signinUser.getGender()));
			viewHolder.txtIsCity.setText(getIsCityText(signinUser.getIsCity()));
			viewHolder.txtPostCode.setText(getText(signinUser.getPostCode(), "未填写邮编"));
			viewHolder.txtQQ.setText(getText(signinUser.getQq(), "未填写QQ"));
			// After the views are filled, the freshly loaded user is passed on to the authorize
			// service.
			authorizeService.updateMemberInfo(signinUser);
			super.onPostExecute(result);
		}

		/**
		 * An empty or null value returns the fallback, e.g. getText("", "未设姓名") gives "未设姓名".
		 */
		private String getText(String value, String fallback) {
			return value == null || value.equals("") ? fallback : value;
		}
	}

	/**
	 * Maps 1 to 男, 2 to 女 and any other value to 未设置, e.g. 0 gives 未设置.
	 */
	public String getGenderText(Integer gender) {
		String g = null;
		switch (gender) {
		case 1:
			g = "男";
			break;
		case 2:
			g = "女";
			break;
		default:
			g = "未设置";
			break;
		}
		return g;
	}

	/**
	 * Only 0 maps to 农村; every other value shows 城镇, e.g. 1 or 5 gives 城镇.
	 */
	public CharSequence getIsCityText(Integer isCity) {
		String g = null;
		switch (isCity) {
		case 0:
			g = "农村";
			break;
		default:
			g = "城镇";
			break;
		}
		return g;
	}

	/**
	 * Holds the view references looked up once in initialize, so later updates avoid repeated
	 * findViewById calls.
	 */
	public class ViewHolder {
		public AsyncImageView imgAvatar;
		public TextView txtRealName;
		public TextView txtNickName;
		public TextView txtGender;
		public TextView txtQQ;
		public TextView txtAddress;
		public TextView txtPostCode;
		public TextView txtIsCity;
		public RelativeLayout pannelAvatarEdit;
		public LinearLayout pannelAvatarEditInner;
	}
}
