/*
 * Shows one user's profile, fetched from the server by the target id in the launching intent, and
 * where allowed lets the viewer edit nickname, real name, gender, birthday, city and the HuJi
 * text, then save them. onCreate reads the intent extras, registers the address receiver and
 * starts the fetch. Its reply fills user and remark, and init then lays out the screen, choosing
 * controls from kind, the signed-in member and whether that member is the viewed user. Edits stay
 * in the views and in the picked city fields until Save or back: checkIsEditIfo compares them with
 * user, and upDateUserInfo sends them, copies them into user, stores it through UserDao and
 * returns it as the result. Avatar, remark, gesture, friend-add and kick actions each make their
 * own request, some through child activities whose replies arrive in onActivityResult.
 */
package com.fentera.androidapp.views.ucenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.SettingEditAvatarActivity;
import com.fentera.androidapp.views.common.GestureEditActivity;
import com.fentera.androidapp.views.dialogs.AvatarChoiceDialog;
import com.fentera.androidapp.views.dialogs.EditInfoDialog;
import com.fentera.androidapp.views.dialogs.TipsDialog;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.widget.AsyncImageView;
import com.fentera.androidapp.widget.LoadingDialog;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.user.UserJson;
import com.fentera.api.request.AccountRequest;
import com.fentera.api.request.BuddyRequest;
import com.fentera.api.request.UserRequest;
import com.fentera.common.helper.CityCodeHelper;
import com.fentera.common.helper.DateHelper;
import com.fentera.common.helper.LocationHelper;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.common.util.ApiUtils;
import com.fentera.dao.UserDao;
import com.fentera.po.User;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONObject;

/*
 * @类说明 编辑个人资料
 */
public class ProfileActivity extends BaseActivity {

	@ViewInject(R.id.textCaption)
	private TextView textCaption;
	@ViewInject(R.id.rrllGender)
	private RelativeLayout rrllGender;
	@ViewInject(R.id.tvGender)
	private TextView tvGender;
	@ViewInject(R.id.tvBirthday)
	private TextView tvBirthday;
	@ViewInject(R.id.tvCity)
	private TextView tvCity;
	@ViewInject(R.id.tvRemark)
	private TextView tvRemark;
	@ViewInject(R.id.rbGenderFemale)
	private RadioButton rbGenderFemale;
	@ViewInject(R.id.rbGenderMale)
	private RadioButton rbGenderMale;
	@ViewInject(R.id.avatarIm)
	private AsyncImageView avatarIm;
	@ViewInject(R.id.kickBtn)
	private Button kickBtn;
	@ViewInject(R.id.btnAdd)
	private Button btnAdd;
	@ViewInject(R.id.rgGender)
	private RadioGroup rgGender;
	@ViewInject(R.id.edtNick)
	private EditText edtNick;
	@ViewInject(R.id.edtHuJi)
	private EditText edtHuJi;
	@ViewInject(R.id.edtRealName)
	private EditText edtRealName;
	@ViewInject(R.id.rllyInterface)
	private RelativeLayout rllyInterface;
	@ViewInject(R.id.rrllCity)
	private RelativeLayout rrllCity;
	@ViewInject(R.id.rrllBirthday)
	private RelativeLayout rrllBirthday;
	@ViewInject(R.id.rrlyResetGesture)
	private RelativeLayout rrlyResetGesture;
	@ViewInject(R.id.rllyRemark)
	private RelativeLayout rllyRemark;
	@ViewInject(R.id.pannelGender)
	private LinearLayout pannelGender;
	@ViewInject(R.id.tvIQCode)
	private TextView tvIQCode;
	@ViewInject(R.id.btnSave)
	private Button btnSave;
	@ViewInject(R.id.imgAvatar)
	private ImageView imgAvatar;
	@ViewInject(R.id.imgGender)
	private ImageView imgGender;
	@ViewInject(R.id.imgBirthday)
	private ImageView imgBirthday;
	@ViewInject(R.id.imgCity)
	private ImageView imgCity;
	@ViewInject(R.id.imGesture)
	private ImageView imGesture;
	@ViewInject(R.id.svScroller)
	private ScrollView svScroller;
	
	/**
	 * The profile being shown, filled from the server reply in getUserInfoFromGet. It stays null
	 * until that succeeds, and most handlers dereference it.
	 */
	private User user;
	/**
	 * Remark text from the same reply; it changes only when saveRemark succeeds, so the remark
	 * dialog is prefilled with the last saved value.
	 */
	private String remark;
	/**
	 * Read from the "remark" extra with default 0; together with kind 2 it blocks the remark
	 * dialog in onClickrllyRemark.
	 */
	private int canRemark;
	/**
	 * Read from the "kind" extra with default 0; canEditInfo and init use it to decide editability
	 * and which buttons show.
	 */
	private int kind;
	
	/**
	 * Region, city and county names from a city pick or a location fix, null until one happens; a
	 * non-null userProvinces is what makes a successful save copy them into user.
	 */
	private String userProvinces;
	private String userCitys;
	private String userCountrys;
	
	private Context context;
	/**
	 * Decoded from a built-in head drawable in onItemClick, then recycled and cleared by
	 * updateSystemAvatar once its upload finishes.
	 */
	private Bitmap bitmap;
	private AvatarChoiceDialog avatarChoiceDialog;
	/**
	 * Request codes that onActivityResult uses to tell the avatar, gesture and city replies apart;
	 * any other request code with RESULT_OK is read as a whole user under "value".
	 */
	private final int ACTION_EDIT_AVATAR = 10020;
	private final int EDIT_GESTRURE = 10030;
	private final int EDIT_CITY = 10040;
	/**
	 * Id of the profile to fetch, from the "targetId" extra with default 0; the avatar upload also
	 * sends it as its target.
	 */
	private int targetId;
	private AuthorizeService _authorizeService;
	private final Integer[] systemAvatar = new Integer[] { R.drawable.head_01, R.drawable.head_02, R.drawable.head_03, R.drawable.head_04,
			R.drawable.head_05, R.drawable.head_06, R.drawable.head_07, R.drawable.head_08, R.drawable.head_09, R.drawable.head_10, R.drawable.head_11,
			R.drawable.head_12 };
	
	/**
	 * Numeric ids that upDateUserInfo sends; a location fix or a city pick overwrites the values
	 * init copies from user.
	 */
	private int userProvincesCode;
	private int userCitysCode;
	private int userCountrysCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_v2);
		
		SystemBarHelper.initSystemBar(this);
		this._authorizeService = AuthorizeServiceImpl.getInstance(this);
		kind = getIntent().getIntExtra("kind", 0);
		this.canRemark = getIntent().getIntExtra("remark", 0);
		// ViewUtils.inject binds the annotated fields and handlers, so it must run after
		// setContentView and before any field such as rllyInterface is touched.
		ViewUtils.inject(this);
		context = this;
		// The content stays hidden until init has filled it from the server reply.
		rllyInterface.setVisibility(View.INVISIBLE);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ADDRESS_SELECT");
		// This registration is paired with unregisterReceiver in onDestroy.
		this.registerReceiver(broadcastReceiver, intentFilter);
		targetId = getIntent().getIntExtra("targetId", 0);
		// Starts the asynchronous fetch; init runs later from its onPostExecute on the main
		// thread.
		getUserInfoFromGet();
	}
	
	/**
	 * 初始化资料
	 */
	private void init() {
		// While user is null everything is skipped and the content stays hidden.
		if (user != null) {
			User signinUser = _authorizeService.getCurrentMenber();
			// Viewing oneself hides the remark row; for another user the row shows the stored
			// remark.
			if (user.getId().equals(signinUser.getId())) {
				rllyRemark.setVisibility(View.GONE);
			} else {
				rllyRemark.setVisibility(View.VISIBLE);
				this.tvRemark.setText(remark);
			}
			// When canEditInfo fails, the edit icons and Save are hidden and the three text fields
			// also lose focusability, so they can't be typed into.
			if (canEditInfo()) {
				imgAvatar.setVisibility(View.VISIBLE);
				imgGender.setVisibility(View.VISIBLE);
				imgBirthday.setVisibility(View.VISIBLE);
				imgCity.setVisibility(View.VISIBLE);
				btnSave.setVisibility(View.VISIBLE);
			} else {
				imgAvatar.setVisibility(View.GONE);
				imgGender.setVisibility(View.GONE);
				imgBirthday.setVisibility(View.GONE);
				imgCity.setVisibility(View.GONE);
				this.edtNick.setFocusable(false);
				this.edtRealName.setFocusable(false);
				this.edtHuJi.setFocusable(false);
				btnSave.setVisibility(View.GONE);
			}
			
			this.textCaption.setText(user.getNickname());
			this.avatarIm.setImageUrl(user.getAvatarUri(), true);
			edtNick.setText(user.getNickname());
			edtNick.setSelection(edtNick.length());
			edtRealName.setText(user.getRealName());
			edtRealName.setSelection(edtRealName.length());
			tvIQCode.setText(user.getId() + "");
			// A save without a new pick or fix sends the stored city ids.
			userProvincesCode = user.getRegionId();
			userCitysCode = user.getCityId();
			userCountrysCode = user.getCountyId();
			
			// Gender 1 shows "男" and 2 shows "女"; any other value leaves tvGender untouched.
			if (user.getGender() == 1) {
				tvGender.setText("男");
			} else if (user.getGender() == 2) {
				tvGender.setText("女");
			}
			// This takes the first ten characters of the birth date, such as "2010-02-01T..."
			// giving "2010-02-01". A shorter value is shown whole and a null one as empty.
			String birthDate = user.getBirthDate() == null ? "" : user.getBirthDate();
			tvBirthday.setText(birthDate.length() > 10 ? birthDate.substring(0, 10) : birthDate);
			
			// With no stored region, city or county the text shows "定位中" while a location request
			// runs. On success the callback shows the three names joined and sets both the names
			// and, through CityCodeHelper, their codes; on failure nothing changes.
			if (getLiveCity().equals("")) {
				tvCity.setText("定位中");
				tvCity.setTextColor(getResources().getColor(R.color.cl_light_gray));
				LocationHelper locationHelper = LocationHelper.getInstace(this);
				locationHelper.startLocation();
				locationHelper.setLocationCallBack(new LocationHelper.LocationCallBack() {
					
					@Override
					public void callBack(boolean status, List<String> result) {
						if (status) {
							// Entries 0, 1 and 2 of the result are used as province, city and
							// county in that order.
							tvCity.setText(result.get(0) + result.get(1) + result.get(2));
							userProvinces = result.get(0);
							userCitys = result.get(1);
							userCountrys = result.get(2);
							CityCodeHelper cityCodeHelper = CityCodeHelper.getInstace(ProfileActivity.this);
							userProvincesCode = cityCodeHelper.getProvincesCode(userProvinces);
							userCitysCode = cityCodeHelper.getCityCode(userProvinces, userCitys);
							userCountrysCode = cityCodeHelper.getCountyCode(userProvinces, userCitys, userCountrys);
						}
					}
				});
			} else {
				tvCity.setText(getLiveCity());
			}
			edtHuJi.setText(user.getLiveArea());
			edtHuJi.setSelection(edtHuJi.length());
			// The gesture arrow shows only for kinds other than 2 and 3 when the signed-in member
			// is an admin or is the viewed user, the same test onClickResetGesture applies before
			// opening the editor.
			if (kind != 3 && kind != 2 && (signinUser.getIsAdmin() == 1 || signinUser.getId().equals(user.getId()))) {
				imGesture.setVisibility(View.VISIBLE);
			} else {
				imGesture.setVisibility(View.GONE);
			}
			
			if (kind == 2 || kind == 4) {
				rrlyResetGesture.setVisibility(View.GONE);
			}
			
			// lp is changed only in the branch that hides the kick button, where the scroller's
			// margins are zeroed.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) svScroller.getLayoutParams();
			if (kind == 4) {
				btnAdd.setVisibility(View.VISIBLE);
			} else {
				btnAdd.setVisibility(View.GONE);
				// Outside kind 4, the kick button is hidden for kinds 0, 2 and 3, for a non-admin
				// viewer and when viewing oneself; it shows only when an admin views someone else
				// under any other kind.
				if (kind == 0 || kind == 2 || kind == 3 || signinUser.getIsAdmin() != 1 || signinUser.getId().equals(user.getId())) {
					lp.setMargins(0, 0, 0, 0);
					this.svScroller.setLayoutParams(lp);
					this.kickBtn.setVisibility(View.GONE);
				} else {
					this.kickBtn.setVisibility(View.VISIBLE);
					this.kickBtn.setText("踢出家庭组");
				}
				
			}
			// Revealed last, after every field has been filled.
			rllyInterface.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 完成资料编辑
	 * 
	 * @param view
	 */
	@OnClick(R.id.imgFinishProfile)
	public void onClickProfile(View view) {
		turnOff();
	}
	
	/**
	 * 保存当前编辑的资料
	 * 
	 * @param view
	 */
	@OnClick(R.id.btnSave)
	public void onClickSave(View view) {
		// Saves only when checkIsEditIfo finds a change; with nothing changed Save just closes
		// without setting a result.
		if (checkIsEditIfo()) {
			upDateUserInfo();
		} else {
			this.finish();
		}
	}
	
	/**
	 * 修改头像
	 * */
	private void avatarChoice() {
		// Camera and gallery open SettingEditAvatarActivity with the viewed user's id and reply to
		// onActivityResult under ACTION_EDIT_AVATAR, while a built-in head is uploaded from here
		// directly.
		avatarChoiceDialog = new AvatarChoiceDialog(context, new AvatarChoiceDialog.MyClick() {
			
			@Override
			public void onCameraClick() {
				// 拍照
				Intent intent = new Intent(context, SettingEditAvatarActivity.class);
				intent.putExtra("kind", 1);
				intent.putExtra("model", "CAMERA");
				intent.putExtra("targetId", user.getId());
				startActivityForResult(intent, ACTION_EDIT_AVATAR);
			}
			
			@Override
			public void onFolderClick() {
				// 从相册选图
				Intent intent = new Intent(context, SettingEditAvatarActivity.class);
				intent.putExtra("kind", 1);
				intent.putExtra("model", "FOLDER");
				intent.putExtra("targetId", user.getId());
				startActivityForResult(intent, ACTION_EDIT_AVATAR);
				
			}
			
			@Override
			public void onItemClick(int id) {
				// id is a drawable resource id given by the dialog; the decoded bitmap reaches
				// updateSystemAvatar through the bitmap field.
				bitmap = BitmapFactory.decodeResource(context.getResources(), id);
				updateSystemAvatar();
			}
		});
		avatarChoiceDialog.show();
	}
	
	/**
	 * 点击上传头像
	 * 
	 * @param view
	 */
	@OnClick(R.id.avatarIm)
	public void onAvatarClick(View view) {
		turnOff();
		// The gender panel closes on any tap, but the chooser opens only when editing is allowed.
		if (canEditInfo()) {
			avatarChoice();
		}
	}
	
	/**
	 * 点击备注
	 * 
	 * @param view
	 */
	@OnClick(R.id.rllyRemark)
	public void onClickrllyRemark(View view) {
		// The dialog is blocked only when kind is 2 and canRemark is 0.
		if (kind != 2 || canRemark != 0) {
			turnOff();
			EditInfoDialog dialog = new EditInfoDialog(context, "设置备注", remark, new EditInfoDialog.OnButtnClickListener() {
				
				@Override
				public void onClickSure(final String info) {
					// The row shows the typed text at once, while remark itself changes only if
					// saveRemark succeeds.
					tvRemark.setText(info);
					saveRemark(info);
					
				}
				
				@Override
				public void onClickCancel() {
					
				}
			});
			dialog.show();
			
		}
	}
	
	/**
	 * 保存备注
	 */
	private void saveRemark(final String info) {
		// The signed-in user's token and id authorize the request; the viewed user's id is the one
		// the remark is stored for.
		UserAuth userAuth = AuthorizeServiceImpl.getInstance(context).getUserAuth();
		UserRequest userRequest = new UserRequest(context);
		// 修改备注信息
		userRequest.setRemark(userAuth.getUserToken(), userAuth.getUserId(), this.user.getId(), info, new AsyncRequestCallback<BaseJson>() {
			
			@Override
			public void onSuccess(BaseJson obj) {
				remark = info;
				tvRemark.setText(info);
				
			}
			
			@Override
			public void onError(Integer code, String msg) {
				// On failure the row keeps the typed text while remark keeps the old value.
				new UAlertDialog(context).setMessage(msg).show();
			}
		});
	}
	
	/**
	 * 获得焦点时
	 * 
	 * @param v
	 * @param hasFocus
	 */
	@OnFocusChange(R.id.edtNick)
	public void onFocusChangeNick(View v, boolean hasFocus) {
		// Focusing or tapping any of the three text fields closes the gender panel through
		// turnOff.
		if (hasFocus) {
			turnOff();
		}
	}
	
	/**
	 * 点击时
	 * 
	 * @param view
	 */
	@OnClick(R.id.edtNick)
	public void onClickChangeNick(View view) {
		turnOff();
	}
	
	/**
	 * 获得焦点
	 * 
	 * @param v
	 * @param hasFocus
	 */
	@OnFocusChange(R.id.edtRealName)
	public void onFocusChangeRealName(View v, boolean hasFocus) {
		if (hasFocus) {
			turnOff();
		}
	}
	
	/**
	 * 点击时
	 * 
	 * @param view
	 */
	@OnClick(R.id.edtRealName)
	public void onClickChangeName(View view) {
		turnOff();
	}
	
	/**
	 * 获得焦点时
	 * 
	 * @param v
	 * @param hasFocus
	 */
	@OnFocusChange(R.id.edtHuJi)
	public void onFocusChangeHuJi(View v, boolean hasFocus) {
		if (hasFocus) {
			turnOff();
		}
	}
	
	/**
	 * 点击时
	 * 
	 * @param view
	 */
	@OnClick(R.id.edtHuJi)
	public void onClickChangeHuJi(View view) {
		turnOff();
	}
	
	/**
	 * 点击选择性别
	 * 
	 * @param view
	 */
	@OnClick(R.id.rrllGender)
	public void onClickGender(View view) {
		if (canEditInfo()) {
			// The radio buttons are synced from the shown text, so the panel opens with the
			// current choice checked when the text is "男" or "女".
			String gender = tvGender.getText().toString().trim();
			if (gender.equals("男")) {
				rbGenderMale.setChecked(true);
			} else if (gender.equals("女")) {
				rbGenderFemale.setChecked(true);
			}
			// The same row toggles the panel, with a fade animation in each direction.
			if (pannelGender.getVisibility() == View.VISIBLE) {
				pannelGender.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_bottom_out));
				pannelGender.setVisibility(View.GONE);
			} else {
				pannelGender.setVisibility(View.VISIBLE);
				pannelGender.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_bottom_in));
			}
		}
	}
	
	/**
	 * 点击改变性别
	 * 
	 * @param group
	 * @param checkedId
	 */
	@OnRadioGroupCheckedChange(R.id.rgGender)
	public void onClickRadioGroupCheckedChange(RadioGroup group, int checkedId) {
		// A change only updates tvGender; nothing is sent until Save.
		switch (checkedId) {
		case R.id.rbGenderMale:
			tvGender.setText("男");
			break;
		case R.id.rbGenderFemale:
			tvGender.setText("女");
			break;
		}
	}
	
	/**
	 * 完成选择性别
	 * 
	 * @param view
	 */
	@OnClick(R.id.tvCompleteGender)
	public void onClickGenderComplete(View view) {
		pannelGender.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_bottom_out));
		pannelGender.setVisibility(View.GONE);
	}
	
	/**
	 * 点击选择生日
	 * 
	 * @param view
	 */
	@OnClick(R.id.rrllBirthday)
	public void onClickBirthday(View view) {
		if (canEditInfo()) {
			turnOff();
			editBirthday();
		}
	}
	
	/**
	 * 居住城市
	 * 
	 * @param view
	 */
	@OnClick(R.id.rrllCity)
	public void onClickCity(View view) {
		if (canEditInfo()) {
			// The picker receives the stored names, not names picked earlier on this screen, and
			// replies to onActivityResult under EDIT_CITY.
			Intent intent = new Intent(this, SelectCityActivity.class);
			intent.putExtra("KIND", 2);
			intent.putExtra("userProvinces", user.getRegion());
			intent.putExtra("userCitys", user.getCity());
			intent.putExtra("userCountrys", user.getCounty());
			startActivityForResult(intent, EDIT_CITY);
			overridePendingTransition(R.anim.fade_bottom_in, 0);
		}
	}
	
	/**
	 * 重设手势
	 * 
	 * @param view
	 */
	@OnClick(R.id.rrlyResetGesture)
	public void onClickResetGesture(View view) {
		turnOff();
		User singnUser = _authorizeService.getCurrentMenber();
		// Same rule as the arrow visibility in init; when it fails, the tap only closes the gender
		// panel.
		if (kind != 3 && kind != 2 && (singnUser.getIsAdmin() == 1 || singnUser.getId().equals(user.getId()))) {
			Intent intent = new Intent(this, GestureEditActivity.class);
			startActivityForResult(intent, EDIT_GESTRURE);
		}
		
	}
	
	/*
	 * 踢出家庭组
	 */
	@OnClick(R.id.kickBtn)
	public void onClickkickOut(View view) {
		// The confirmation names the user, and only its sure button calls kick.
		String title = "您确定要将\"" + user.getNickname() + "\"踢出家庭组吗？该操作无法恢复，请谨慎操作!";
		TipsDialog dialog = new TipsDialog(this, title, new TipsDialog.OnButtnClickListener() {
			
			@Override
			public void onClickSure() {
				kick();
				
			}
			
			@Override
			public void onClickCancel() {
			}
		});
		dialog.show();
	}
	
	/*
	 * 添加好友
	 */
	@OnClick(R.id.btnAdd)
	public void onClickbtnAdd(View view) {
		// The request goes out only for kind 4, the only kind for which init shows this button.
		if (kind == 4) {
			BuddyRequest buddyRequest = new BuddyRequest(context);
			UserAuth auth = AuthorizeServiceImpl.getInstance(context).getUserAuth();
			buddyRequest.buddyAdd(auth.getUserToken(), auth.getUserId(), user.getId(), new AsyncRequestCallback<BaseJson>() {
				
				@Override
				public void onSuccess(BaseJson obj) {
					new UAlertDialog(context).setMessage("好友邀请已发送").show();
				}
				
				@Override
				public void onError(Integer code, String msg) {
					new UAlertDialog(context).setMessage(msg).show();
				}
			});
		}
	}
	
	private void upDateUserInfo() {
		final LoadingDialog dialog = new LoadingDialog(this);
		dialog.show();
		// Every value is read on the main thread and captured as a final for the background
		// request.
		final String nickName = edtNick.getText().toString().trim();
		final String realName = edtRealName.getText().toString().trim();
		String genderStr = tvGender.getText().toString().trim();
		int i;
		// Gender text maps "男" to 1, empty text to 0 and any other text to 2, so "女" gives 2.
		if (genderStr.equals("男")) {
			i = 1;
		} else if (genderStr.equals("")) {
			i = 0;
		} else {
			i = 2;
		}
		final int gender = i;
		// The birthday is sent as displayed, so a stored value longer than ten characters goes
		// back as its first ten.
		final String birthday = tvBirthday.getText().toString().trim();
		final String huji = edtHuJi.getText().toString().trim();
		new AsyncTask<Void, Void, BaseJson<Object>>() {
			
			@Override
			protected BaseJson<Object> doInBackground(Void... params) {
				UserRequest userRequest = new UserRequest(context);
				UserAuth userAuth = _authorizeService.getUserAuth();
				// The city is sent as the three codes, not as tvCity's text.
				BaseJson<Object> respons = userRequest.update(userAuth.getUserToken(), userAuth.getUserId(), user.getId(), nickName, realName,
						gender, birthday, userProvincesCode, userCitysCode, userCountrysCode, huji);
				return respons;
			}
			
			@Override
			protected void onPostExecute(BaseJson<Object> result) {
				dialog.dismiss();
				// A null reply and a non-zero code both leave the screen open with an alert; only
				// code 0 updates user.
				if (result == null) {
					new UAlertDialog(context).setMessage("数据保存发生异常，请稍后再试。").show();
				} else if (!result.getCode().equals(0)) {
					new UAlertDialog(context).setMessage(result.getMsg()).show();
				} else {
					user.setNickname(nickName);
					user.setRealName(realName);
					user.setGender(gender);
					user.setBirthDate(birthday);
					// The location is taken from the picked or located names, not from the
					// displayed text; with none picked or located the stored one stays.
					if (userProvinces != null) {
						user.setRegion(userProvinces);
						user.setCity(userCitys);
						user.setCounty(userCountrys);
					}
					user.setLiveArea(huji);
					
					// The updated user is stored locally and also returned to the caller with
					// action "updateUserInfo".
					UserDao userDao = new UserDao(context);
					userDao.saveOrUpdate(user);
					
					Intent data = new Intent();
					data.putExtra("user", user);
					data.putExtra("ACTION", "updateUserInfo");
					setResult(RESULT_OK, data);
					finish();
				}
			}
		}.execute();
	}
	
	@Override
	public void onBack(View view) {
		canBack();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first back event is intercepted and routed through canBack; repeats and other
		// keys get the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			canBack();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK and RESULT_CANCELED are handled; any other result code has no effect.
		if (resultCode == RESULT_OK) {
			if (requestCode == ACTION_EDIT_AVATAR) {
				// The new URL is shown and stored locally at once; no further request is made
				// here.
				String url = data.getStringExtra("avatarUrl");
				user.setAvatarUri(url);
				avatarIm.setImageUrl(url, true);
				UserDao userDao = new UserDao(context);
				userDao.saveOrUpdate(user);
			} else if (requestCode == EDIT_GESTRURE) {
				String gestureCode = data.getStringExtra("gestureCode");
				// The gesture code goes to the server first and is kept only if that succeeds.
				updateGestrue(gestureCode);
			} else if (requestCode == EDIT_CITY) {
				userProvinces = data.getStringExtra("userProvinces");
				userCitys = data.getStringExtra("userCitys");
				userCountrys = data.getStringExtra("userCountrys");
				// A missing code extra becomes -1, which upDateUserInfo then sends as it is.
				userProvincesCode = data.getIntExtra("userProvincesCode", -1);
				userCitysCode = data.getIntExtra("userCitysCode", -1);
				userCountrysCode = data.getIntExtra("userCountrysCode", -1);
				// The three names are joined with no separator, the same way getLiveCity builds
				// the stored text.
				tvCity.setText(userProvinces + userCitys + userCountrys);
			} else {
				// init lays the screen out again before the user is stored; if "value" is null,
				// init does nothing and nothing is stored.
				user = (User) data.getSerializableExtra("value");
				init();
				if (user != null) {
					UserDao userDao = new UserDao(this);
					userDao.saveOrUpdate(user);
				}
			}
		} else if (resultCode == RESULT_CANCELED) {
			if (requestCode == EDIT_CITY) {
				// Cancelling the picker restores the text from the stored user, but names and
				// codes from an earlier pick keep their values.
				tvCity.setText(getLiveCity());
			}
			return;
		}
	}
	
	/**
	 * 更新手势密码:先提交到服务器,成功后保存到本地,提交失败则关闭页面
	 * 
	 * @param gestureCode
	 */
	private void updateGestrue(final String gestureCode) {
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.str_is_updating_gesture_code));
		dialog.show();
		final Activity activity = this;
		new AsyncTask<Void, Void, BaseJson>() {
			
			@Override
			protected BaseJson doInBackground(Void... params) {
				UserRequest request = new UserRequest(activity);
				// This request takes getSigninAuth, whereas the other requests here take
				// getUserAuth.
				UserAuth signAuth = _authorizeService.getSigninAuth();
				return request.update(signAuth.getUserToken(), signAuth.getUserId(), user.getId(), "gesturePass", gestureCode);
			}
			
			@Override
			protected void onPostExecute(BaseJson userJson) {
				dialog.dismiss();
				// Failure closes the whole profile screen; success keeps the code in user and
				// passes it to updateMemberInfo, without UserDao.
				if (!ApiUtils.isSuccessed(userJson)) {
					activity.finish();
				} else {
					user.setGesturePass(gestureCode);
					_authorizeService.updateMemberInfo(user);
				}
			}
		}.execute();
	}
	
	/**
	 * 从服务器Get用户数据信息
	 */
	private void getUserInfoFromGet() {
		final LoadingDialog dialog = new LoadingDialog(context);
		dialog.show();
		
		new AsyncTask<Void, Void, UserJson>() {
			
			@Override
			protected UserJson doInBackground(Void... params) {
				UserAuth userAuth = AuthorizeServiceImpl.getInstance(context).getUserAuth();
				UserRequest userRequest = new UserRequest(context);
				// The fetch targets targetId, which is 0 when the extra was missing.
				UserJson userJson = userRequest.get(userAuth.getUserToken(), userAuth.getUserId(), targetId);
				return userJson;
			}
			
			@Override
			protected void onPostExecute(UserJson userJson) {
				dialog.dismiss();
				// On a null reply or an error code user stays null, so a later back just finishes.
				if (userJson == null) {
					new UAlertDialog(context).setMessage("获取用户信息失败,请稍后再试").show();
				} else if (userJson.getCode() == 0) {
					user = userJson.getResult().getUser();
					remark = userJson.getResult().getRemark();
					init();
				} else {
					new UAlertDialog(context).setMessage(userJson.getMsg()).show();
				}
			}
		}.execute();
	}
	
	/**
	 * 踢出家庭组
	 */
	private void kick() {
		new AsyncTask<Void, Void, BaseJson>() {
			
			@Override
			protected BaseJson doInBackground(Void... params) {
				AccountRequest accountRequest = new AccountRequest(ProfileActivity.this);
				UserAuth userAuth = _authorizeService.getUserAuth();
				// The account id from the authorize service and the viewed user's id name whom to
				// remove.
				BaseJson baseJson = accountRequest.kick(userAuth.getUserToken(), userAuth.getUserId(),
						AuthorizeServiceImpl.getInstance(context).getAccount().getId(), user.getId());
				return baseJson;
			}
			
			@Override
			protected void onPostExecute(BaseJson baseJson) {
				String str;
				// On code 0 the member is deleted locally and the caller receives action
				// "kickMember"; the toast shows in both cases, with the server's message when
				// there is a reply.
				if (baseJson != null && baseJson.getCode().equals(0)) {
					str = "踢出家庭组成功";
					UserDao userDao = new UserDao(ProfileActivity.this);
					userDao.deleteById(user.getId());
					Intent intent = new Intent();
					intent.putExtra("ACTION", "kickMember");
					setResult(RESULT_OK, intent);
					finish();
				} else {
					str = baseJson == null ? "踢出家庭组失败,请稍后再试" : baseJson.getMsg();
				}
				Toast.makeText(ProfileActivity.this, str, Toast.LENGTH_LONG).show();
			}
		}.execute();
	}
	
	/**
	 * 居住城市返回结果
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the text changes; the names and codes that a save uses are not touched by this
			// broadcast.
			tvCity.setText(intent.getStringExtra("address"));
		}
	};
	
	/**
	 * 若选择性别,隐藏选择性别选择框
	 */
	private void turnOff() {
		// Does nothing when the panel is already hidden, so callers need not check first.
		if (pannelGender.getVisibility() == View.VISIBLE) {
			pannelGender.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_bottom_out));
			pannelGender.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 判断资料是否已经填写完成,若需要填写那些则返回
	 * 
	 * @return
	 */
	private String isMustBeFilled() {
		String titelInfo = null;
		// A viewer who can't edit is never asked to fill anything in.
		if (!canEditInfo()) {
			return titelInfo;
		}
		// Gender passes for 0, 1 or 2. The checks run in order and each failing one overwrites the
		// message, so a missing city wins over a missing birthday, which wins over a bad gender.
		if (user.getGender() == 1 || user.getGender() == 2 || user.getGender() == 0) {
		} else {
			titelInfo = "亲，请选择您的性别";
		}
		// These read the stored user, not the screen, so values picked but not saved still count
		// as missing.
		if (user.getBirthDate() == null || user.getBirthDate().equals("")) {
			titelInfo = "亲，请选择您的生日";
		}
		if (getLiveCity() == null || getLiveCity().equals("")) {
			titelInfo = "亲，请选择您的居住城市";
		}
		return titelInfo;
	}
	
	/**
	 * 设置生日
	 */
	private void editBirthday() {
		Calendar cal = Calendar.getInstance();
		// The month is zero-based, so the default is 1 February 2010; it is kept when the shown
		// text is empty or doesn't parse as yyyy-MM-dd.
		cal.set(2010, 1, 1);
		String birthday = tvBirthday.getText().toString();
		try {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
			cal.setTime((Date) fmt.parse(birthday));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The picker's zero-based month goes straight into GregorianCalendar, which
				// numbers months the same way, so picking 5 March 1990 formats as "1990-03-05".
				Calendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
				Date birthday = calendar.getTime();
				// Only dates that pass DateHelper.checkIsBeforeToday are accepted. Any other date
				// shows an error and leaves the text unchanged.
				if (DateHelper.checkIsBeforeToday(birthday)) {
					SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
					tvBirthday.setText(fmt.format(birthday));
				} else {
					new UAlertDialog(context).setMessage("无效的日期,请重新选择").show();
				}
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	/**
	 * 弹出信息提示框
	 * 
	 * @param title
	 */
	private void tipDilog(String title) {
		// Sure keeps the user on the screen to fill the field; cancel finishes without setting a
		// result.
		TipsDialog dialog = new TipsDialog(this, title, new TipsDialog.OnButtnClickListener() {
			
			@Override
			public void onClickSure() {
				
			}
			
			@Override
			public void onClickCancel() {
				finish();
			}
		});
		dialog.show();
	}
	
	/**
	 * 用户是否可以提交
	 */
	private void canBack() {
		// With no loaded user there is nothing to check or return.
		if (user == null) {
			finish();
			return;
		}
		if (canEditInfo()) {
			if (checkIsEditIfo()) {
				TipsDialog dialog = new TipsDialog(this, "是否保存信息？", new TipsDialog.OnButtnClickListener() {
					
					@Override
					public void onClickSure() {
						upDateUserInfo();
					}
					
					@Override
					public void onClickCancel() {
						// Cancel discards the edits: tvCity is cleared and the caller gets the
						// unchanged user.
						tvCity.setText("");
						Intent intent = new Intent();
						intent.putExtra("user", user);
						intent.putExtra("ACTION", "updateUserInfo");
						setResult(RESULT_OK, intent);
						finish();
					}
				});
				dialog.show();
			} else {
				// With nothing edited, or when editing isn't allowed, isShowTip decides whether
				// the screen may close.
				isShowTip();
			}
		} else {
			isShowTip();
		}
	}
	
	/**
	 * 提示逻辑
	 */
	private void isShowTip() {
		String result = isMustBeFilled();
		// null means nothing required is missing, so the stored user is returned with action
		// "updateUserInfo"; otherwise the message is shown and the screen stays open unless the
		// user cancels.
		if (result == null) {
			Intent intent = new Intent();
			intent.putExtra("user", user);
			intent.putExtra("ACTION", "updateUserInfo");
			setResult(RESULT_OK, intent);
			finish();
		} else {
			tipDilog(result);
		}
	}
	
	/**
	 * 获得居住城市
	 * 
	 * @return
	 */
	private String getLiveCity() {
		// Joins the non-empty stored region, city and county with no separator; the result is
		// empty when all three are null or empty, which is what makes init start location.
		String liveCity = "";
		if (user.getRegion() != null && !user.getRegion().equals("")) {
			liveCity += user.getRegion();
		}
		if (user.getCity() != null && !user.getCity().equals("")) {
			liveCity += user.getCity();
		}
		if (user.getCounty() != null && !user.getCounty().equals("")) {
			liveCity += user.getCounty();
		}
		return liveCity;
	}
	
	/**
	 * 判断资料是否已经修改
	 * 
	 * @return
	 */
	private boolean checkIsEditIfo() {
		String nickName = edtNick.getText().toString().trim();
		String realName = edtRealName.getText().toString().trim();
		String genderStr = tvGender.getText().toString().trim();
		// The empty gender text maps to 0 here, as in upDateUserInfo.
		int gender;
		if (genderStr.equals("男")) {
			gender = 1;
		} else if (genderStr.equals("")) {
			gender = 0;
		} else {
			gender = 2;
		}
		
		String birthday = tvBirthday.getText().toString().trim();
		String huji = edtHuJi.getText().toString().trim();
		String city = tvCity.getText().toString().trim();
		// Nick, real name and birth date are compared with the stored user, a null stored value
		// counting as empty. A non-empty userProvinces counts as an edit on its own, because
		// it is only set after a location fix or a city pick.
		if (!(user.getNickname() == null ? nickName.equals("") : user.getNickname().equals(nickName))
				|| !(user.getRealName() == null ? realName.equals("") : user.getRealName().equals(realName)) || user.getGender() != gender
				|| !(user.getBirthDate() == null ? birthday.equals("") : user.getBirthDate().equals(birthday))
				|| !(user.getLiveArea() == null ? huji.equals("") : user.getLiveArea().equals(huji))
				|| !(userProvinces == null || userProvinces.equals(""))) {
			return true;
		}
		try {
			// Reached only when userProvinces is null or empty; each part counts as changed when
			// the stored and picked names differ. Any exception thrown here is logged and the
			// method goes on to return false.
			if ((user.getRegion() == null ? !userProvinces.equals("") : userProvinces != null && !user.getRegion().equals(userProvinces))
					|| (user.getCity() == null ? !userCitys.equals("") : userCitys != null && !user.getCity().equals(userCitys))
					|| (user.getCounty() == null ? !userCountrys.equals("") : userCountrys != null && !user.getCounty().equals(userCountrys))) {
				return true;
			}
		} catch (Exception e) {
			Log.e("exception:", e.toString());
		}
		
		return false;
	}
	
	/**
	 * 允许修改基本信息的前提条件
	 * 
	 * @return
	 */
	private boolean canEditInfo() {
		// Kind 3 always allows edits and kinds 0, 2 and 4 never do; for any other kind edits are
		// allowed when the signed-in member is an admin or is the viewed user.
		boolean flag = true;
		if (kind != 3) {
			if (kind == 0 || kind == 2 || kind == 4) {
				flag = false;
			} else {
				User signinUser = _authorizeService.getCurrentMenber();
				if (signinUser.getIsAdmin() != 1 && !(signinUser.getIsAdmin() == 1 || signinUser.getId().equals(user.getId()))) {
					flag = false;
				}
			}
		}
		return flag;
	}
	
	/**
	 * 头像上传
	 */
	public void updateSystemAvatar() {
		final LoadingDialog loadingDialog = new LoadingDialog(context);
		loadingDialog.show();
		new AsyncTask<Void, Void, String>() {
			
			@Override
			protected String doInBackground(Void... params) {
				UserAuth userAuth = _authorizeService.getUserAuth();
				UserRequest request = new UserRequest(context);
				// Only a live bitmap is uploaded; otherwise, or when the upload throws, null comes
				// back and the error alert shows.
				if (bitmap != null && !bitmap.isRecycled()) {
					try {
						String response = request.uploadUhead(bitmap, userAuth.getUserToken(), userAuth.getUserId(), targetId);
						return response;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
				
			}
			
			@Override
			protected void onPostExecute(String result) {
				loadingDialog.dismiss();
				if (result != null) {
					JSONObject obj;
					try {
						obj = new JSONObject(result);
						int code = obj.getInt("code");
						if (code == 0) {
							
							// The new URL is read from result.user.avatar in the reply; the
							// chooser is dismissed only on this path and stays open after an
							// error.
							String url = obj.getJSONObject("result").getJSONObject("user").getString("avatar");
							user.setAvatarUri(url);
							avatarIm.setImageUrl(url, true);
							UserDao userDao = new UserDao(context);
							userDao.saveOrUpdate(user);
							avatarChoiceDialog.dismiss();
						} else {
							new UAlertDialog(context).setMessage(obj.getString("msg")).show();
						}
					} catch (Exception e) {
						Log.e("Exception:", e.toString());
						new UAlertDialog(context).setMessage("头像上传出错，请稍后再试。").show();
					}
				} else {
					new UAlertDialog(context).setMessage("头像上传出错，请稍后再试。").show();
				}
				
				// The bitmap is recycled after every outcome, so each choice decodes a fresh one.
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					bitmap = null;
				}
				
			}
		}.execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		this.unregisterReceiver(broadcastReceiver);
	}
	
}
