/*
 * Drives the post-registration flow for one user held in a singleton. checkNext decides which step
 * is still missing, the update methods upload the user's fields and save them locally, and signin
 * logs in with the gesture password and opens the home screen. setUser must be called first, since
 * every method reads the user field; signin clears it on success. pushMessage and isRequestAuth
 * are only carried through to HomeActivity's intent extras.
 */
package com.fentera.common.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.push.PushMessage;
import com.fentera.api.json.user.UserJson;
import com.fentera.api.request.UserRequest;
import com.fentera.common.util.ApiUtils;
import com.fentera.dao.UserDao;
import com.fentera.dao.UserSigninDao;
import com.fentera.po.User;
import com.fentera.po.UserAuth;
import com.fentera.po.UserSignin;
import com.fentera.service.AuthorizeServiceImpl;

import java.util.List;

public class CompleteInfoHelper {

	private static CompleteInfoHelper completeInfoHelper;
	private User user;
	private PushMessage pushMessage;
	private Boolean isRequestAuth;
	private Context context;

	/** 有身份 */
	public static final int complete_identiy = 1;

	/** 有个人信息 */
	public static final int complete_info = 2;

	/** 有手势 */
	public static final int complete_gesture = 3;

	/** 有手势 有拥有到账号 */
	public static final int complete_addchild = 4;

	/** 进入主页 */
	public static final int normal = 5;

	private CompleteInfoHelper(Context context) {
		this.context = context;
	}

	public static CompleteInfoHelper getInstace(Context context) {
		if (completeInfoHelper == null) {
			completeInfoHelper = new CompleteInfoHelper(context);
		}
		return completeInfoHelper;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}

	public void setPushMessage(PushMessage pushMessage) {
		this.pushMessage = pushMessage;
	}

	public PushMessage getPushMessage() {
		return pushMessage;
	}

	public Boolean getRequestAuth() {
		return isRequestAuth;
	}

	public void setRequestAuth(Boolean isRequestAuth) {
		this.isRequestAuth = isRequestAuth;
	}

	/**
	 * 1、身份获得<br>
	 * 2、个人信息获得<br>
	 * 3、手势密码获得<br>
	 * 4、添加子账号<br>
	 * 5、进入主页<br>
	 */
	public int checkNext() {
		// Checks run in order and return the first missing step: identity, then nickname, birth
		// date and region, then gesture, then the sub-account case.
		if (user.getIdentity() == null || user.getIdentity().equals("")) {
			return complete_identiy;
		}
		// A region id of 0 or -1 counts as missing; -1 is also what CityCodeHelper returns for a
		// name with no match.
		if ((user.getNickname() == null || user.getNickname().equals(""))
				|| (user.getBirthDate() == null || user.getBirthDate().equals(""))
				|| (user.getRegionId() == 0 || user.getRegionId() == -1)) {
			return complete_info;
		}
		// The literal string "null" counts as no gesture, the same as null and empty.
		if (user.getGesturePass() == null || user.getGesturePass().equals("null") || user.getGesturePass().equals("")) {
			return complete_gesture;
		}

		int num = AuthorizeServiceImpl.getInstance(context).getMemberList().size();// 当前拥有到子账号

		// isFirst stays true when this user name has no sign-in record, or only records with
		// frequency 0; any record with another frequency makes it false. signin writes frequency
		// 1, so after a successful signin this user no longer reaches complete_addchild.
		UserSigninDao userSigninDao = new UserSigninDao(context);
		List<UserSignin> list = userSigninDao.getList();
		boolean isFirst = true;
		for (int i = 0; i < list.size(); i++) {
			UserSignin userSignin = list.get(i);
			if (user.getName().equals(userSignin.getUserName())) {
				if (userSignin.getFrequency() == 0) {
					isFirst = true;
				} else {
					isFirst = false;
					break;
				}
			}
		}

		// complete_addchild needs exactly one member in the authorize service's list, an admin
		// flag equal to 1 and a first sign-in; with two members, for example, the result is
		// normal.
		if (num == 1 && user.getIsAdmin().equals(1) && isFirst) {
			return complete_addchild;
		} else {
			return normal;
		}
	}

	/**
	 * Uploads only the gesturePass field under the signed-in auth. It then saves the whole user
	 * locally and hands the server answer to callBack, whatever that answer says.
	 */
	public void updateGesture(final Context self, final UpdataInfoCallBack callBack) {
		final ProgressDialog dialog = new ProgressDialog(self);
		dialog.setMessage("上传数据");
		dialog.show();

		new AsyncTask<Void, Void, BaseJson>() {
			protected BaseJson doInBackground(Void... params) {
				UserRequest request = new UserRequest(self);
				UserAuth signAuth = AuthorizeServiceImpl.getInstance(self).getSigninAuth();
				return request.update(signAuth.getUserToken(), signAuth.getUserId(), user.getId(), "gesturePass",
						user.getGesturePass());
			}

			@Override
			protected void onPostExecute(BaseJson userJson) {
				dialog.dismiss();
				UserDao useDao = new UserDao(self);
				useDao.saveOrUpdate(user);
				callBack.updateCallBack(userJson);
			}

		}.execute();
	}

	/**
	 * 上传修改后的数据
	 */
	public void updateUserInfo(final Context self, final UpdataInfoCallBack callBack) {
		// Sends identity, gesture, nickname, birth date and the region, city and county ids in one
		// request; as in updateGesture, the local save and the callback happen whatever the server
		// returns.
		final ProgressDialog dialog = new ProgressDialog(self);
		dialog.setMessage("上传数据");
		dialog.show();

		new AsyncTask<Void, Void, BaseJson>() {
			protected BaseJson doInBackground(Void... params) {
				UserRequest request = new UserRequest(self);
				UserAuth signAuth = AuthorizeServiceImpl.getInstance(self).getSigninAuth();
				return request.update(signAuth.getUserToken(), signAuth.getUserId(), user.getId(), user.getIdentity(),
						user.getGesturePass(), user.getNickname(), user.getBirthDate(), user.getRegionId(), user.getCityId(),
						user.getCountyId());
			}

			@Override
			protected void onPostExecute(BaseJson userJson) {
				dialog.dismiss();
				UserDao useDao = new UserDao(self);
				useDao.saveOrUpdate(user);
				callBack.updateCallBack(userJson);
			}

		}.execute();
	}

	/**
	 * Logs in with the user id as a string and the stored gesture password. On success it saves
	 * the server's user rather than the user field, writes a sign-in record with frequency 1,
	 * starts HomeActivity, and clear() drops the held user. On failure it shows the server message
	 * in an alert and keeps the user.
	 */
	public void signin(final Context self) {
		try {
			final ProgressDialog dialog = new ProgressDialog(self, ProgressDialog.THEME_HOLO_LIGHT);
			dialog.setMessage(self.getString(R.string.str_is_signining));
			dialog.show();
			new AsyncTask<Void, Void, UserJson>() {
				protected UserJson doInBackground(Void... params) {
					UserRequest request = new UserRequest(self);
					AuthorizeServiceImpl.getInstance(context).getSigninAuth();
					return request.loginNew(String.valueOf(user.getId()), user.getGesturePass(), 2, 31);
				}

				@Override
				protected void onPostExecute(final UserJson userJson) {
					dialog.dismiss();
					if (ApiUtils.isSuccessed(userJson)) {
						AuthorizeServiceImpl.getInstance(self).saveUserAuth(userJson);

						User user = userJson.getResult().getUser();
						UserDao userDao = new UserDao(self);
						userDao.saveOrUpdate(user);

						UserSigninDao userSigninDao = new UserSigninDao(self);
						UserSignin userSignin = new UserSignin();
						userSignin.setUserName(user.getName());
						userSignin.setFrequency(1);

						userSigninDao.saveOrUpdate(userSignin);
						Intent mIntent = new Intent();
						mIntent.putExtra("userId", user.getId());

						Intent intent = new Intent();
						intent.setClass(self, HomeActivity.class);
						intent.putExtra("pushMessage", pushMessage);
						intent.putExtra("isRequestAuth", isRequestAuth);
						self.startActivity(intent);

						CompleteInfoHelper.this.clear();
					} else {
						new UAlertDialog(self).setMessage(userJson.getMsg())
								.setOnClickListener(new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								}).show();
					}

				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface UpdataInfoCallBack {
		public void updateCallBack(BaseJson result);
	}

	public void clear() {
		this.user = null;
	}
}
