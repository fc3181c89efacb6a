/*
 * Screen for adding a member to a group, built from a two-page ViewPager kept in step with a radio
 * group: one page creates a new user, the other leads to a join-request search. On the create
 * page, the role and city come back from other activities through onActivityResult, and the
 * birthday comes from a date picker. The city is also prefilled by a location lookup. Pressing
 * create validates nickname, role and birthday, then opens gesture setup. Only a returned gesture
 * code triggers createUser, which sends all collected fields in a background task and stores the
 * returned user locally. A receiver registered in bindData and unregistered in onDestroy updates
 * the city text from "ADDRESS_SELECT" broadcasts.
 */
package com.fentera.androidapp.views.ucenter;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.common.GestureEditActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.api.json.user.UserJson;
import com.fentera.api.request.AccountRequest;
import com.fentera.common.helper.CityCodeHelper;
import com.fentera.common.helper.DateHelper;
import com.fentera.common.helper.LocationHelper;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.common.util.ApiUtils;
import com.fentera.dao.UserDao;
import com.fentera.po.Account;
import com.fentera.po.User;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Description : 群用户-创建用户/申请加入群
 * 
 */
public class GroupUserAddActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	private AuthorizeService authorizeService;
	private static final int SEND_SMS_TIME_REST = 1;
	private EditText edtTxtSearchWord; // "群用户-申请加入"页面的输入框
	protected static final int SET_BUTTON_SMS_ENABLED = 10001;
	protected static final int SET_BUTTON_SMS_DISABLED = 10002;
	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on these three values.
	 */
	protected static final int SET_USER_ROLE = 20001;
	protected static final int SET_GESTURE_CODE = 20002;
	protected static final int SET_USER_CITY = 20003;
	@ViewInject(R.id.edtNickname)
	private EditText edtNickname; // "群用户-创建用户"页面的输入框
	private Button btnSearch; // "群用户-申请加入"页面的搜索按钮
	@ViewInject(R.id.tvBirthday)
	private TextView tvBirthday; // "群用户-创建用户"页面的出生日期输入
	@ViewInject(R.id.tvCity)
	private TextView tvCity; // "群用户-创建用户"页面的所在城市选择
	@ViewInject(R.id.vpAddUser)
	private ViewPager vpAddUser;
	@ViewInject(R.id.rgUserAdd)
	private RadioGroup rgUserAdd;
	@ViewInject(R.id.txtRole)
	private TextView txtRole;
	/**
	 * Set only by the date picker after the before-today check passes; it stays null until then
	 * and is passed as-is to addUser.
	 */
	private Date birthday;
	private String gestureCode;
	private String userProvinces;
	private String userCitys;
	private String userCountrys;

	/**
	 * Region codes are filled either from the location lookup through CityCodeHelper or from the
	 * city picker result. They stay 0 if neither happens and become -1 when the picker omits one.
	 */
	private int userProvincesCode;
	private int userCitysCode;
	private int userCountrysCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		SystemBarHelper.initSystemBar(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ucenter_group_user_add);
		ViewUtils.inject(this);
		authorizeService = AuthorizeServiceImpl.getInstance(this);
		bindData();
	}

	private void bindData() {
		rgUserAdd.setOnCheckedChangeListener(this);
		vpAddUser.setOnPageChangeListener(pageChangeListener);
		// 创建用户与申请加入两个页面作为ViewPager的两页
		View createdView = getCreatedView();
		View requestView = getRequestView();
		List<View> mListView = new ArrayList<View>();
		mListView.add(createdView);
		mListView.add(requestView);
		PagerAdapter pa = new AddUserViewPaer(mListView);
		vpAddUser.setAdapter(pa);

		// 定位信息 [省 ， 市 ，县 ]
		tvCity.setText("定位中");
		tvCity.setTextColor(getResources().getColor(R.color.cl_light_gray));
		LocationHelper locationHelper = LocationHelper.getInstace(this);
		locationHelper.startLocation();
		locationHelper.setLocationCallBack(new LocationHelper.LocationCallBack() {

			@Override
			public void callBack(boolean flag, List<String> extras) {
				// extras is read as province, city, county in that order; when flag is false the
				// "定位中" text is left in place.
				if (flag) {
					tvCity.setText(extras.get(0) + extras.get(1) + extras.get(2));
					userProvinces = extras.get(0);
					userCitys = extras.get(1);
					userCountrys = extras.get(2);
					CityCodeHelper cityCodeHelper = CityCodeHelper.getInstace(GroupUserAddActivity.this);
					// Names are turned into codes here because addUser sends the codes, not the
					// names.
					userProvincesCode = cityCodeHelper.getProvincesCode(userProvinces);
					userCitysCode = cityCodeHelper.getCityCode(userProvinces, userCitys);
					userCountrysCode = cityCodeHelper.getCountyCode(userProvinces, userCitys, userCountrys);
				}
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction("ADDRESS_SELECT");
		registerReceiver(broadcastReceiver, filter);
	}

	// For Create User - View Page
	public View getCreatedView() {
		View createdView = getLayoutInflater().inflate(R.layout.ucenter_group_user_add_create, null);
		ViewUtils.inject(this, createdView);
		return createdView;
	}

	// For Request User - View Page
	public View getRequestView() {
		View requestView = getLayoutInflater().inflate(R.layout.ucenter_group_user_add_request, null);
		ViewUtils.inject(this, requestView);
		return requestView;
	}

	/**
	 * Pager adapter over a fixed list of already-inflated views. Each page's view is also its key
	 * object, so isViewFromObject is an identity check.
	 */
	public static class AddUserViewPaer extends PagerAdapter {
		private List<View> mListView;

		public AddUserViewPaer(List<View> mListView) {
			this.mListView = mListView;
		}

		@Override
		public int getCount() {
			return mListView.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the page's view at index 0 of the container and returns that same view as the
			// page key.
			container.addView(mListView.get(position), 0);
			return mListView.get(position);
		}
	}

	@OnClick(R.id.rlRole)
	public void onRoleSelectClick(View view) {
		Intent intent = new Intent(this, GroupUserAddRoleActivity.class);
		// The current role text is passed so the role screen can start from it; the choice comes
		// back under SET_USER_ROLE.
		intent.putExtra("role", txtRole.getText().toString());
		startActivityForResult(intent, SET_USER_ROLE);
	}

	@OnClick(R.id.rlBirthday)
	public void onBirthdaySelectClick(View view) {
		// The picker's initial year, month and day are fixed constants, with the month 0-based as
		// in Calendar, so it does not reopen on an earlier pick.
		DatePickerDialog birthdaySelector = new DatePickerDialog(this,
				DatePickerDialog.THEME_HOLO_LIGHT,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// GregorianCalendar takes the same 0-based month the picker reports, so no
						// offset is applied.
						Calendar calendar = new GregorianCalendar(year, month, day);
						// Only a date that passes the check is kept; a rejected one leaves the earlier date.
						if (DateHelper.checkIsBeforeToday(calendar.getTime())) {
							birthday = calendar.getTime();
							// 先暂时以yyyy-MM-dd的格式输出年月日
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							tvBirthday.setText(sdf.format(birthday));
						} else {
							new UAlertDialog(GroupUserAddActivity.this).setMessage("无效的日期,请重新选择").show();
						}
					}
				}, 2010, 0, 1);

		birthdaySelector.show();
	}

	@OnClick(R.id.rlCity)
	public void onCitySelectClick(View view) {
		Intent intent = new Intent(this, SelectCityActivity.class);
		intent.putExtra("KIND", 1);
		startActivityForResult(intent, SET_USER_CITY);
		overridePendingTransition(R.anim.fade_bottom_in, 0);
	}

	// 校验输入后进入手势密码设置
	@OnClick(2131231063)
	public void onCreateClick(View view) {
		// verify returns an empty string when every check passes; otherwise it returns the message
		// of the first rule that failed.
		String errorMessage = verify(txtRole.getText().toString(), edtNickname.getText().toString(),
				tvBirthday.getText().toString());
		if (!errorMessage.isEmpty()) {
			new UAlertDialog(this).setMessage(errorMessage).show();
		} else {
			// Gesture setup is the last step: a RESULT_OK reply under SET_GESTURE_CODE starts
			// createUser, and any other result closes this screen.
			Intent intent = new Intent(this, GestureEditActivity.class);
			startActivityForResult(intent, SET_GESTURE_CODE);
		}
	}

	@SuppressLint("NewApi")
	protected void switchTo(int iIndex, Boolean bFirstLoad) {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Point outSize = new Point();
		wm.getDefaultDisplay().getSize(outSize);
		if (iIndex == 0) {
			if (!bFirstLoad) {
				((RadioButton) findViewById(R.id.rbCreateUser)).setChecked(true);
			}
		} else {
			((RadioButton) findViewById(R.id.rbRequestUser)).setChecked(true);
		}
		vpAddUser.setCurrentItem(iIndex);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbCreateUser:
			switchTo(0, false);
			break;
		case R.id.rbRequestUser:
			switchTo(1, false);
			break;
		}
	}

	// 点击搜索按钮
	public void onSearchClick(View view) {
		Intent intent = new Intent(this, GroupUserAddRequestActivity.class);
		startActivity(intent);
	}

	// 创建用户
	private void createUser() {
		// Nickname and role are captured as finals when the task is built, while birthday,
		// gestureCode and the region codes are read from fields when doInBackground runs.
		final String nick = edtNickname.getText().toString().trim();
		final String role = txtRole.getText().toString().trim();
		final ProgressDialog progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);

		progressDialog.setTitle(getString(R.string.str_create_info));
		progressDialog.setMessage(getString(R.string.str_msg_loading_create_user));

		final GroupUserAddActivity activity = this;
		new AsyncTask<Void, Void, UserJson>() {
			@Override
			protected void onPreExecute() {
				progressDialog.show();
			}

			@Override
			protected UserJson doInBackground(Void... arg0) {
				AccountRequest request = new AccountRequest(activity);
				AuthorizeService authService = AuthorizeServiceImpl.getInstance(activity);
				UserAuth userAuth = authService.getSigninAuth();
				Account account = authService.getAccount();
				return request.addUser(userAuth.getUserToken(), userAuth.getUserId(), account.getId(), nick,
						role, birthday, gestureCode, userProvincesCode, userCitysCode, userCountrysCode);
			}

			@Override
			protected void onPostExecute(UserJson result) {
				progressDialog.dismiss();

				// On success the new user is saved through UserDao before the dialog appears;
				// RESULT_OK and finish happen only when the dialog is clicked.
				if (ApiUtils.isSuccessed(result)) {
					User newUser = result.getResult().getUser();
					UserDao dao = new UserDao(activity);
					dao.add(newUser);
					new UAlertDialog(activity).setOnClickListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setResult(RESULT_OK);
							finish();
						}
					}).setMessage("创建成功！").show();
				} else {
					// A null result is reported as a connection failure; otherwise the server's
					// own message is shown.
					String errorMsg = result == null ? "远程服务器连接出错，请稍后再试。" : result.getMsg();
					new UAlertDialog(activity).setMessage(errorMsg).show();
				}
			}
		}.execute();
	}

	// For ViewPager Events
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			switchTo(position, false);
		}

	};

	// 定位信息广播接收器
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			tvCity.setText(intent.getStringExtra("address"));
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in bindData.
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SET_USER_ROLE) {
			if (resultCode == RESULT_OK) {
				txtRole.setText(data.getStringExtra("role"));
			}
		}
		if (requestCode == SET_GESTURE_CODE) {
			if (resultCode == RESULT_OK) {
				gestureCode = data.getStringExtra("gestureCode");
				createUser();
			} else {
				// Leaving gesture setup without RESULT_OK finishes this screen without creating a
				// user.
				finish();
			}
		}
		if (requestCode == SET_USER_CITY) {
			if (resultCode == RESULT_OK) {
				userProvinces = data.getStringExtra("userProvinces");
				userCitys = data.getStringExtra("userCitys");
				userCountrys = data.getStringExtra("userCountrys");

				// Each code falls back to -1 when the picker result lacks it.
				userProvincesCode = data.getIntExtra("userProvincesCode", -1);
				userCitysCode = data.getIntExtra("userCitysCode", -1);
				userCountrysCode = data.getIntExtra("userCountrysCode", -1);

				// Parts are joined with no separator, as in the location callback.
				tvCity.setText(userProvinces + userCitys + userCountrys);
			}
		}

	}

	private String verify(String role, String nickName, String birthday) {
		// Checks run in the order nickname, role, birthday, and only the first failure is
		// returned. For example, "A" (one character) fails the nickname rule before the role is
		// looked at.
		if (nickName.equals("") || nickName.length() < 2) {
			return "昵称必须为2位以上字符组成!";
		} else if (role == null || role.isEmpty()) {
			return getString(R.string.str_role_null_verify);
		} else if (birthday.equals("")) {
			return getString(R.string.str_please_select_birthday);
		}
		return "";
	}

}
