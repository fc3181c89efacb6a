/*
 * Collects a child's gender, nickname and birthday, gets a gesture code from GestureEditActivity,
 * then creates the child account on the server in a background task and stores the returned user
 * locally before opening PlanTrainingOneActivity. Region ids arrive as intent extras and are
 * seeded into RegisterHelper. When the child is submitted they are taken either from
 * RegisterHelper or from the user held by CompleteInfoHelper. The skip action bypasses all of
 * this: it goes straight home, or signs in the CompleteInfoHelper user and opens HomeActivity.
 */
package com.fentera.androidapp.views.authorize;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.androidapp.views.common.GestureEditActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.widget.AsyncImageView;
import com.fentera.api.json.user.UserJson;
import com.fentera.api.request.AccountRequest;
import com.fentera.api.request.UserRequest;
import com.fentera.common.constant.ActionConstant;
import com.fentera.common.helper.CompleteInfoHelper;
import com.fentera.common.helper.DateHelper;
import com.fentera.common.helper.RegisterHelper;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.common.util.ApiUtils;
import com.fentera.dao.UserDao;
import com.fentera.dao.UserSigninDao;
import com.fentera.po.User;
import com.fentera.po.UserAuth;
import com.fentera.po.UserSignin;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@ContentView(R.layout.activity_add_children)
public class AddChildrenActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.cbChoiceMale)
	private CheckBox cbChoiceMale;
	@ViewInject(R.id.cbChoiceFemale)
	private CheckBox cbChoiceFemale;
	@ViewInject(R.id.portraitFemale)
	private AsyncImageView portraitFemale;
	@ViewInject(R.id.portraitMale)
	private AsyncImageView portraitMale;
	@ViewInject(R.id.tvBirthday)
	private TextView tvBirthday;
	@ViewInject(R.id.edtNickname)
	private EditText edtNickname;

	/**
	 * The activity itself, kept so the anonymous listeners and async callbacks can build dialogs,
	 * DAOs and intents.
	 */
	private Context context;
	/**
	 * Each of the three region ids is -1 when its extra is absent, and all three are overwritten
	 * in addUser before the request is sent.
	 */
	private int userProvincesId;
	private int userCitysId;
	private int userCountrysId;
	/**
	 * Set only in onActivityResult, right before addUser reads it in the background task.
	 */
	private String gestureCode;
	/**
	 * Stays null until a picked date passes the before-today check; btnNext validates the
	 * tvBirthday label rather than this field.
	 */
	private Date birthday;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemBarHelper.initSystemBar(this);
		ViewUtils.inject(this);
		context = this;

		userProvincesId = getIntent().getIntExtra("userProvincesCode", -1);
		userCitysId = getIntent().getIntExtra("userCitysCode", -1);
		userCountrysId = getIntent().getIntExtra("userCountrysCode", -1);
		// Seeds the RegisterHelper singleton; addUser reads these ids back through getPId, getCId
		// and getRId when CompleteInfoHelper holds no user.
		RegisterHelper.getInstace(userProvincesId, userCitysId, userCountrysId);
		// Both boxes route to onClick, which keeps exactly one of them checked once either has
		// been tapped.
		cbChoiceMale.setOnClickListener(this);
		cbChoiceFemale.setOnClickListener(this);
		init();
	}

	private void init() {
		portraitMale.setImageBitmap(getBimap(R.drawable.head_01));
		portraitFemale.setImageBitmap(getBimap(R.drawable.head_04));
	}

	/**
	 * Opens the drawable as a raw stream and decodes it through BitmapDrawable; an id of -1 yields
	 * null instead of a bitmap.
	 */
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

	@OnClick(R.id.rllySkip)
	public void onClickrllySkip(View view) {
		// With no pending user in CompleteInfoHelper there is nothing to sign in, so the user goes
		// straight to HomeActivity; otherwise that user is logged in first.
		CompleteInfoHelper completeInfoHelper = CompleteInfoHelper
				.getInstace(context);
		if (completeInfoHelper.getUser() == null) {
			redirectTo(HomeActivity.class);
		} else {
			signin(completeInfoHelper.getUser());
		}
	}

	@OnClick(R.id.rllyBirthday)
	public void onClickrllyBirthday(View view) {
		// The picker opens on 2010-01-01 because the month argument 0 is zero-based; picking 5
		// March 2012 delivers monthOfYear 2, which GregorianCalendar takes as-is and the label
		// shows as 2012-03-05.
		DatePickerDialog dialog = new DatePickerDialog(this,
				AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Calendar calendar = new GregorianCalendar(year,
								monthOfYear, dayOfMonth);
						// Only a date accepted by DateHelper.checkIsBeforeToday is kept and shown;
						// a rejected one leaves the earlier choice (or an empty label, which
						// btnNext refuses).
						if (DateHelper.checkIsBeforeToday(calendar.getTime())) {
							birthday = calendar.getTime();
							SimpleDateFormat fmt = new SimpleDateFormat(
									"yyyy-MM-dd");
							tvBirthday.setText(fmt.format(birthday));
						} else {
							new UAlertDialog(context).setMessage("无效的日期,请重新选择").show();
						}
					}
				}, 2010, 0, 1);
		dialog.show();
	}

	@OnClick(R.id.btnNext)
	public void onClickbtnNext(View view) {
		// Checks run in the order gender, nickname, birthday, and only the first failing check
		// raises an alert; the gesture step starts only when all three pass.
		if (!cbChoiceMale.isChecked() && !cbChoiceFemale.isChecked()) {
			new UAlertDialog(context).setMessage("请选择性别").show();
		} else if (edtNickname.getText().toString().trim().equals("")) {
			new UAlertDialog(context).setMessage("请输入昵称").show();
		} else if (tvBirthday.getText().toString().trim().equals("")) {
			new UAlertDialog(context).setMessage("请选择生日").show();
		} else {
			Intent intent = new Intent(this, GestureEditActivity.class);
			// The request code must match the check in onActivityResult, or the gesture result
			// is ignored.
			startActivityForResult(intent, ActionConstant.SIGNUP_GESTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled gesture screen or another request code changes nothing, so the user can
		// press next again.
		if (requestCode == ActionConstant.SIGNUP_GESTURE && resultCode == RESULT_OK) {
			gestureCode = data.getStringExtra("gestureCode");
			addUser();
		}
	}

	private void addUser() {
		final ProgressDialog progressDialog = new ProgressDialog(this,
				AlertDialog.THEME_HOLO_LIGHT);
		progressDialog.setTitle(getString(R.string.str_create_info));
		progressDialog.setMessage(getString(R.string.str_msg_loading_create_user));
		final String nick = edtNickname.getText().toString().trim();
		// The role label defaults to the female one and switches to the male one only when
		// cbChoiceMale is checked; onClick keeps the two boxes exclusive.
		String role = "女儿";
		if (cbChoiceMale.isChecked()) {
			role = "儿子";
		}

		CompleteInfoHelper completeInfoHelper = CompleteInfoHelper
				.getInstace(context);
		// A user held by CompleteInfoHelper supplies its own region, city and county ids;
		// otherwise the ids seeded into RegisterHelper in onCreate are used.
		if(completeInfoHelper.getUser()==null){
			userProvincesId=RegisterHelper.getInstace().getPId();
			userCitysId = RegisterHelper.getInstace().getCId();
			userCountrysId = RegisterHelper.getInstace().getRId();
		}else{
			userProvincesId=completeInfoHelper.getUser().getRegionId();
			userCitysId = completeInfoHelper.getUser().getCityId();
			userCountrysId = completeInfoHelper.getUser().getCountyId();
		}
		
		// A final copy is needed because the anonymous AsyncTask can only capture final locals.
		final String roleName = role;
		new AsyncTask<Void, Void, UserJson>() {
			protected void onPreExecute() {
				progressDialog.show();
			};

			@Override
			protected UserJson doInBackground(Void... params) {
				AccountRequest request = new AccountRequest(context);
				AuthorizeService service = AuthorizeServiceImpl
						.getInstance(context);
				UserAuth auth = service.getSigninAuth();
				User user = service.getSigninUser();
				return request.addUser(auth.getUserToken(), auth.getUserId(),
						user.getAccountId(), nick, roleName, birthday,
						gestureCode, userProvincesId, userCitysId,
						userCountrysId);
			}

			protected void onPostExecute(UserJson userJson) {
				progressDialog.dismiss();
				// On success the new user is saved through UserDao, and confirming the alert opens
				// PlanTrainingOneActivity with targetId set to the new user's id, then closes this
				// screen.
				if (ApiUtils.isSuccessed(userJson)) {
					final User user = userJson.getResult().getUser();
					UserDao userDao = new UserDao(context);
					userDao.add(user);
					new UAlertDialog(context)
							.setOnClickListener(
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(context,
													PlanTrainingOneActivity.class);
											intent.putExtra("targetId", user.getId());
											startActivity(intent);
											finish();
										}
									}).setMessage("创建成功！").show();
				} else {
					String errorMsg = "";
					// A null response means no reply was parsed, so a fixed connection message
					// replaces the server's message.
					if (userJson == null) {
						errorMsg = "远程服务器连接出错，请稍后再试。";
					} else {
						errorMsg = userJson.getMsg();
					}
					new UAlertDialog(context).setMessage(errorMsg).show();
				}
			};
		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cbChoiceMale:
			cbChoiceMale.setChecked(true);
			cbChoiceFemale.setChecked(false);
			break;
		case R.id.cbChoiceFemale:
			cbChoiceMale.setChecked(false);
			cbChoiceFemale.setChecked(true);
			break;
		}
	}

	/**
	 * Logs in with the user's id and gesture pass. On success it stores the auth, upserts the user
	 * and a UserSignin row with frequency 1, then opens HomeActivity. On failure the alert closes
	 * this activity when confirmed.
	 */
	private void signin(final User user) {
		final Activity activity = this;
		final ProgressDialog dialog = new ProgressDialog(activity,
				AlertDialog.THEME_HOLO_LIGHT);
		dialog.setMessage(getString(R.string.str_is_signining));
		dialog.show();

		new AsyncTask<Void, Void, UserJson>() {

			@Override
			protected UserJson doInBackground(Void... params) {
				UserRequest request = new UserRequest(activity);
				AuthorizeServiceImpl.getInstance(activity).getSigninAuth();
				UserJson userJson = request.loginNew(String.valueOf(user.getId()),
						user.getGesturePass(), 2, 31);
				return userJson;
			}

			@Override
			protected void onPostExecute(UserJson userJson) {
				dialog.dismiss();
				if (ApiUtils.isSuccessed(userJson)) {
					CompleteInfoHelper completeInfoHelper = CompleteInfoHelper
							.getInstace(context);
					AuthorizeServiceImpl.getInstance(context).saveUserAuth(
							userJson);
					User user = userJson.getResult().getUser();
					UserDao userDao = new UserDao(context);
					userDao.saveOrUpdate(user);
					UserSigninDao userSigninDao = new UserSigninDao(activity);
					UserSignin userSignin = new UserSignin();
					userSignin.setUserName(user.getName());
					int frequency = 1;
					userSignin.setFrequency(frequency);
					userSigninDao.saveOrUpdate(userSignin);
					Intent data = new Intent();
					data.putExtra("userId", user.getId());
					Intent intent = new Intent();
					intent.setClass(context, HomeActivity.class);
					// The push message and request-auth flag are copied into the intent here,
					// before completeInfoHelper.clear() below discards them.
					intent.putExtra("pushMessage", completeInfoHelper.getPushMessage());
					intent.putExtra("isRequestAuth", completeInfoHelper.getRequestAuth());
					context.startActivity(intent);
					completeInfoHelper.clear();
					finish();
				} else {
					String errorMsg = userJson == null
							? "远程服务器连接出错，请稍后再试。"
							: userJson.getMsg();
					new UAlertDialog(activity)
							.setMessage(errorMsg)
							.setOnClickListener(
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											activity.finish();
										}
									}).show();
				}
			}

		}.execute();
	}

}
