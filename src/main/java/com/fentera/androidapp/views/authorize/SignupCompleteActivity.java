/*
 * Collects nickname, birthday, city, role, avatar and, for type 1, a password, either to register
 * a new account or, for type 4, to complete an existing User passed in the Intent. City text and
 * codes are prefilled by LocationHelper and replaced by SelectCityActivity results. For type 4 the
 * Create button sends the edited User through CompleteInfoHelper and routes on its checkNext
 * status. Any other type validates the form and opens GestureEditActivity, and only its RESULT_OK
 * starts onSignup. onSignup registers in the background, stores sign-in data through
 * AuthorizeService, uploads the avatar with sendData when one was picked, then opens
 * AddChildrenActivity.
 */
package com.fentera.androidapp.views.authorize;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.SettingEditAvatarActivity;
import com.fentera.androidapp.views.common.GestureEditActivity;
import com.fentera.androidapp.views.dialogs.AvatarChoiceDialog;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.views.ucenter.SelectCityActivity;
import com.fentera.androidapp.widget.AsyncImageView;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.push.PushMessage;
import com.fentera.api.json.user.UserJson;
import com.fentera.api.request.UserRequest;
import com.fentera.common.constant.ActionConstant;
import com.fentera.common.helper.CityCodeHelper;
import com.fentera.common.helper.CompleteInfoHelper;
import com.fentera.common.helper.DateHelper;
import com.fentera.common.helper.LocationHelper;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.common.util.ApiUtils;
import com.fentera.common.util.StringUtils;
import com.fentera.dao.UserSigninDao;
import com.fentera.po.User;
import com.fentera.po.UserAuth;
import com.fentera.po.UserSignin;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * <p/>
 * 注册/完善信息页面
 */
public class SignupCompleteActivity extends BaseActivity {
    /**
     * Set to this in onCreate so the anonymous dialogs, callbacks and AsyncTasks below can start
     * activities and show dialogs.
     */
    private Context context;                  // 上下文
    /**
     * Obtained in onCreate; onSignup writes the new account's sign-in data and token through it,
     * and updateAndSignin and signin read the stored sign-in auth from it.
     */
    private AuthorizeService authorizeService;
    /**
     * Filled only by the ACTION_EDIT_AVATAR_BACK result; when non-null, onSignup and signin upload
     * it through sendData, and null means no upload is attempted.
     */
    private Bitmap avatarBmp;                 // 导入的图像
    /**
     * Filled only for type 4 from the Intent extra "user"; the type 4 branch of onCreateUserClick,
     * updateAndSignin and signin all dereference it.
     */
    private User user;                        // 用户信息

    @ViewInject(R.id.edtNickname)
    private EditText edtNickname;             // 昵称

    @ViewInject(R.id.edtGroupName)
    private EditText edtGroupName;            // 测验组名 可选

    @ViewInject(R.id.edtPassword)
    private EditText edtPassword;             // 密码(6至20个字符)

    @ViewInject(R.id.tvRole)
    private TextView tvRole;                  // 身份（爸爸、爷爷..）必选

    @ViewInject(R.id.imUpAvatar)
    private AsyncImageView imUpAvatar;        // 用户头像

    @ViewInject(R.id.tvBirthday)
    private TextView tvBirthday;              // 出生年月

    @ViewInject(R.id.lyPassword)
    private LinearLayout lyPassword;

    @ViewInject(R.id.tvCity)
    private TextView tvCity;                  // 所在城市

    /**
     * Stays null until the picker accepts a date; onActivityResult passes its getTime() value in
     * milliseconds to register.
     */
    private Date birthday;                    // 出生年月

    /**
     * Read with default 0 in initialize; 1 keeps the password row visible, 4 takes the update
     * path, and every other value hides the password row but still goes through the gesture and
     * register path. It is also the first argument of register.
     */
    private Integer type;                     // 类型（1.注册 4.完善信息）
    private String userName;                  // 用户名
    private String identity;                  // 用户身份
    /**
     * When the Intent carries no password, onActivityResult fills it from edtPassword once the
     * gesture has been set.
     */
    private String password;                  // 密码
    private String smsCode;                   // 验证码
    private String smsKey;                    // 密钥
    /**
     * Comes from the GestureEditActivity result extra "gestureCode"; it is sent to register and,
     * in updateAndSignin, stored on user.
     */
    private String gestureCode;               // 操作手势
    /**
     * Place names set by the location callback or the city result; a null userProvinces blocks
     * Create with a "choose a city" alert.
     */
    private String userProvinces;
    private String userCitys;
    private String userCountrys;
    /**
     * Codes from CityCodeHelper or from the city result, where missing extras give -1; they go
     * into the update request and the AddChildrenActivity extras.
     */
    private int userProvincesId;
    private int userCitysId;
    private int userCountrysId;
    /**
     * Both taken from the Intent and only forwarded, to SigninConfirmActivity or redirectToHome,
     * after a type 4 update with status 5.
     */
    private PushMessage pushMessage;
    private Boolean isRequestAuth;

    /**
     * This is the request code for avatar editing. ActionConstant.SIGNUP_USER_ROLE, SIGNUP_GESTURE
     * and SIGNUP_CITY are used for role, gesture and city results.
     */
    private final int ACTION_EDIT_AVATAR_BACK = 10001; // 编辑头像返回

    /**
     * Registered in onCreate for the "ADDRESS_SELECT" action; it changes only the shown text, so
     * userProvinces and the codes still come from location or the SelectCityActivity result.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            tvCity.setText(intent.getStringExtra("address"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 透明状态栏
        SystemBarHelper.initSystemBar(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.atx_signup_complete);

        context = this;
        authorizeService = AuthorizeServiceImpl.getInstance(this);
        // xUtils binds the @ViewInject fields and the @OnClick methods here; any earlier use of
        // those fields would find them null.
        ViewUtils.inject(this);

        LocationHelper helper = LocationHelper.getInstace(this);
        helper.startLocation();
        // The callback uses the first three entries in the order province, city, county; for
        // entries "A", "B", "C" the city row shows "ABC" and each code is looked up from the names
        // above it.
        helper.setLocationCallBack(new LocationHelper.LocationCallBack() {
            @Override
            public void callBack(boolean isSuccessed, List<String> addressList) {
                if (isSuccessed) {
                    tvCity.setText(addressList.get(0) + addressList.get(1) + addressList.get(2));
                    userProvinces = addressList.get(0);
                    userCitys = addressList.get(1);
                    userCountrys = addressList.get(2);
                    CityCodeHelper cityCodeHelper = CityCodeHelper.getInstace(SignupCompleteActivity.this);
                    userProvincesId = cityCodeHelper.getProvincesCode(addressList.get(0));
                    // The city code depends on both the province and city names, and the county
                    // code on all three, so the same city name can map differently under another
                    // province.
                    userCitysId = cityCodeHelper.getCityCode(addressList.get(0), addressList.get(1));
                    userCountrysId = cityCodeHelper.getCountyCode(addressList.get(0), addressList.get(1), addressList.get(2));

                }
            }
        });
        // 定义广播接收
        IntentFilter filter = new IntentFilter();
        filter.addAction("ADDRESS_SELECT");
        // Lets another screen push an address string into tvCity while this activity is alive.
        registerReceiver(broadcastReceiver, filter);

        initialize();

    }

    private void initialize() {
        // getIntExtra returns an int that is boxed into the Integer field, so the equals(1) and
        // equals(4) checks below compare values.
        type = getIntent().getIntExtra("type", 0);
        userName = getIntent().getStringExtra("userName");
        password = getIntent().getStringExtra("password");
        smsCode = getIntent().getStringExtra("smsCode");
        smsKey = getIntent().getStringExtra("smsKey");
        identity = getIntent().getStringExtra("identity");
        pushMessage = (PushMessage) getIntent().getSerializableExtra("pushMessage");
        isRequestAuth = getIntent().getBooleanExtra("isRequestAuth", false);

        // A missing password extra leaves the field empty instead of null.
        edtPassword.setText(password == null ? "" : password);

        if (!type.equals(1)) {
            lyPassword.setVisibility(View.GONE);
        }
        tvRole.setText(identity);
        edtNickname.setSelection(edtNickname.getText().length());

        // 完成信息类型
        if (type.equals(4)) {
            // For type 4 the caller has to pass a Serializable User under "user", because its
            // nickname, identity and birth date are read straight away.
            user = (User) getIntent().getSerializableExtra("user");
            // These overwrite the role and nickname set earlier from the Intent, so type 4 shows
            // the stored member's data.
            edtNickname.setText(StringUtils.isNullOrEmpty(user.getNickname()) ? "" : user.getNickname());
            tvRole.setText(user.getIdentity());
            tvBirthday.setText(user.getBirthDate() == null ? "" : user.getBirthDate());
            lyPassword.setVisibility(View.GONE);
        }
    }

    /**
     * Both dialog choices open SettingEditAvatarActivity with kind 3 and only a different model,
     * FOLDER or CAMERA; either result comes back under ACTION_EDIT_AVATAR_BACK and is read from
     * the "avatar" extra in onActivityResult.
     */
    @OnClick(R.id.lyAvatar)
    public void onClicklllyAvatar(View view) {
        AvatarChoiceDialog dialog = new AvatarChoiceDialog(context, new AvatarChoiceDialog.MyClick() {

            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onFolderClick() {
                // 打开图库
                Intent intent = new Intent(context, SettingEditAvatarActivity.class);
                intent.putExtra("kind", 3);
                intent.putExtra("model", "FOLDER");
                startActivityForResult(intent, ACTION_EDIT_AVATAR_BACK);
            }

            @Override
            public void onCameraClick() {
                // 打开相机
                Intent intent = new Intent(context, SettingEditAvatarActivity.class);
                intent.putExtra("kind", 3);
                intent.putExtra("model", "CAMERA");
                startActivityForResult(intent, ACTION_EDIT_AVATAR_BACK);
            }

        });
        dialog.setIsDisplaySystem(false);
        dialog.show();

    }

    /**
     * Checks run in a fixed order (nickname, birthday text, then city), and the first one that
     * fails shows an alert and stops; only after all three does the type decide between updating
     * the member and starting the gesture step.
     */
    @OnClick(R.id.btnCreateUser)
    public void onCreateUserClick(View view) {
        String nickName = edtNickname.getText().toString().trim();
        String birthdayText = tvBirthday.getText().toString().trim();

        if (nickName.equals("")) {
            new UAlertDialog(this).setMessage("请输入昵称。").show();
            return;
        }
        if (birthdayText.equals("")) {
            new UAlertDialog(this).setMessage("请选择生日。").show();
            return;
        }
        if (userProvinces == null) {
            new UAlertDialog(this).setMessage("你还没有选择城市。").show();
        } else if (type.intValue() == 4) {
            //更新信息，不登录
            final CompleteInfoHelper completeInfoHelper = CompleteInfoHelper.getInstace(context);
            // The form values are copied onto the User passed in, and the region codes come from
            // location or the city result, not from the text in tvCity.
            user.setNickname(nickName);
            user.setBirthDate(birthdayText);
            user.setRegionId(userProvincesId);
            user.setCityId(userCitysId);
            user.setCountyId(userCountrysId);
            completeInfoHelper.setUser(user);
            // When the update returns, checkNext picks the next screen: 3 opens
            // GestureEditActivity and 4 opens AddChildrenActivity, both with type 4 and the user;
            // 5 either asks which member signs in or goes home. Any other status starts nothing,
            // and finish() follows every status.
            completeInfoHelper.updateUserInfo(SignupCompleteActivity.this, new CompleteInfoHelper.UpdataInfoCallBack() {
                @Override
                public void updateCallBack(BaseJson userJson) {
                    int status = completeInfoHelper.checkNext();
                    Intent intent = new Intent();
                    intent.putExtra("type", 4);
                    intent.putExtra("user", user);
                    switch (status) {
                        case 3:
                            intent.setClass(context, GestureEditActivity.class);
                            startActivity(intent);
                            break;
                        case 4:
                            intent.setClass(context, AddChildrenActivity.class);
                            startActivity(intent);
                            break;
                        case 5:
                            User curUser = AuthorizeServiceImpl.getInstance(context).getSigninUser();
                            List<User> members = AuthorizeServiceImpl.getInstance(context).getMemberList();
                            // Example: with three members and a current user whose isAdmin is 1,
                            // SigninConfirmActivity is shown; with a single member, or isAdmin 0,
                            // the app goes straight home.
                            if (members.size() > 1 && !curUser.getIsAdmin().equals(0)) {
                                Intent selectIntent = new Intent(SignupCompleteActivity.this.context, SigninConfirmActivity.class);
                                selectIntent.putExtra("isRequestAuth", isRequestAuth);
                                selectIntent.putExtra("pushMessage", pushMessage);
                                startActivityForResult(selectIntent, ActionConstant.SIGNIN_SELECT_USER);
                            } else {
                                Intent data = new Intent();
                                data.putExtra("userId", user.getId());
                                // The updated user's id travels in data; the helper is cleared
                                // only on this branch.
                                redirectToHome(isRequestAuth, data, pushMessage);
                                completeInfoHelper.clear();
                            }
                    }
                    finish();
                }
            });
        } else {
            Pattern para = Pattern.compile("^\\w{2,10}$");
            if (type.equals(1)) {
                // Type 1 requires a password of 6 to 20 characters, any except line breaks:
                // "abc12" (5) is rejected and "abc123" passes.
                para = Pattern.compile("^.{6,20}$");
                if (!para.matcher(edtPassword.getText()).matches()) {
                    new UAlertDialog(this).setMessage("密码必须为6-20个位任意字符组成。").show();
                    return;
                }
            }
            // The role is checked only on this branch, after the password, and type 4 skips it.
            if (StringUtils.isNullOrEmpty(tvRole.getText().toString())) {
                new UAlertDialog(this).setMessage("你还没有选择身份。").show();
            } else {
                // The gesture screen is started without extras, and its result is handled in the
                // SIGNUP_GESTURE branch of onActivityResult.
                Intent intent = new Intent(this, GestureEditActivity.class);
                // Registration itself starts only after GestureEditActivity returns RESULT_OK with
                // request code SIGNUP_GESTURE.
                startActivityForResult(intent, ActionConstant.SIGNUP_GESTURE); // 指定请求码
            }
        }
    }

    /**
     * @return void 返回类型
     * @Title: onRoleSelectClick
     * @Description: 身份选择
     * @param: @param view
     */
    @OnClick(R.id.lyRole)
    public void onRoleSelectClick(View view) {
    }

    /**
     * The picker opens on 1 January 2010, because the month argument 0 means January.
     */
    @OnClick(R.id.lyBirthday)
    public void onBirthdaySelectClick(View view) {
        DatePickerDialog dialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker gives months from 0, so picking March gives monthOfYear 2, and
                // GregorianCalendar reads it the same way.
                Calendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                // Only dates accepted by DateHelper are kept and shown as yyyy-MM-dd, for
                // example 2010-01-01; a rejected one leaves the earlier choice.
                if (DateHelper.checkIsBeforeToday(calendar.getTime())) {
                    birthday = calendar.getTime();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    tvBirthday.setText(format.format(birthday));
                } else {
                    new UAlertDialog(SignupCompleteActivity.this).setMessage("无效的日期,请重新选择").show();
                }
            }
        }, 2010, 0, 1);
        dialog.show();
    }

    /**
     * The result comes back under SIGNUP_CITY with the names and codes of the chosen place.
     */
    @OnClick(R.id.lyCity)
    public void onCitySelectClick(View view) {
        Intent intent = new Intent(this, SelectCityActivity.class);
        intent.putExtra("KIND", 1);
        startActivityForResult(intent, ActionConstant.SIGNUP_CITY);
        // Called right after startActivityForResult so the city screen slides in with the
        // fade_bottom_in animation and the current screen has no exit animation.
        overridePendingTransition(R.anim.fade_bottom_in, 0);
    }

    /**
     * Checked shows the password as plain text; unchecked masks it again.
     */
    @OnClick(R.id.chkPasswordDisplay)
    public void onPasswordDisplayClick(View view) {
        CheckBox chk = (CheckBox) view;
        if (chk.isChecked()) {
            edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * The gesture branch is a separate if, and the role, city and avatar branches form one else-if
     * chain; a request code other than those four is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 选择手势后注册
        if (requestCode == ActionConstant.SIGNUP_GESTURE) {
            // A cancelled gesture closes this screen, so no account is created.
            if (resultCode == Activity.RESULT_OK) {
                if (password == null) {
                    password = edtPassword.getText().toString(); // 未传入密码时取输入框内容
                }
                gestureCode = data.getStringExtra("gestureCode");
                // The region codes are looked up again here from the stored names through
                // CityCodeHelper, not taken from the saved code fields, and the birthday is sent
                // as epoch milliseconds.
                onSignup(userName, password, gestureCode, smsCode, smsKey, tvRole.getText().toString(), birthday.getTime(), edtGroupName.getText()
                        .toString(), edtNickname.getText().toString(),
                        CityCodeHelper.getInstace(context).getProvincesCode(userProvinces),
                        CityCodeHelper.getInstace(context).getCityCode(userProvinces, userCitys),
                        CityCodeHelper.getInstace(context).getCountyCode(userProvinces, userCitys, userCountrys));
            } else {
                finish();
            }

        }
        // 选择身份
        if (requestCode == ActionConstant.SIGNUP_USER_ROLE) {
            if (resultCode == Activity.RESULT_OK) {
                String role = data.getStringExtra("role");
                tvRole.setText(role);
            }
        }
        // 选择城市
        else if (requestCode == ActionConstant.SIGNUP_CITY) {
            if (resultCode == Activity.RESULT_OK) {
                userProvinces = data.getStringExtra("userProvinces");
                userCitys = data.getStringExtra("userCitys");
                userCountrys = data.getStringExtra("userCountrys");

                // Missing code extras fall back to -1.
                userProvincesId = data.getIntExtra("userProvincesCode", -1);
                userCitysId = data.getIntExtra("userCitysCode", -1);
                userCountrysId = data.getIntExtra("userCountrysCode", -1);

                // The three names are shown joined with no separator, the same way the location
                // callback shows them.
                tvCity.setText(userProvinces + userCitys + userCountrys);
            }
        } else if (requestCode == ACTION_EDIT_AVATAR_BACK) {

            if (resultCode != RESULT_OK) {
                return;
            }
            // 处理更换头像成功信息
            avatarBmp = data.getParcelableExtra("avatar");
            imUpAvatar.setImageBitmap(avatarBmp);

        }
    }

    /**
     * @return void 返回类型
     * @Title: onSignup
     * @Description: 执行用户注册
     * @param: @param userName
     * @param: @param password
     * @param: @param gestureCode
     * @param: @param smsCode
     * @param: @param smsKey
     * @param: @param role
     * @param: @param birthday
     * @param: @param groupName
     * @param: @param nickname
     */
    private void onSignup(final String userName, final String password, final String gestureCode, final String smsCode, final String smsKey,
                          final String role, final long birthday, final String groupName, final String nickname, final int regionId, final int cityId, final int countryId) {
        // The progress dialog is shown on the UI thread and dismissed first thing in
        // onPostExecute, before either outcome.
        final ProgressDialog dialog = new ProgressDialog(this);

        dialog.setMessage("正在为您创建账号！");
        dialog.show();
        final Activity activity = this;
        // 创建账号
        new AsyncTask<Void, Void, UserJson>() {
            @Override
            protected UserJson doInBackground(Void... params) {
                // The network call runs on the background thread, with type as its first argument
                // alongside the form values.
                UserRequest userRequest = new UserRequest(activity);
                return userRequest.register(type, userName, password, gestureCode, smsCode, smsKey, role, birthday,
                        groupName, nickname, regionId, cityId, countryId);
            }

            @Override
            protected void onPostExecute(UserJson userJson) {
                dialog.dismiss();

                // On failure, ApiUtils.getMsg gives the alert text and the user stays on this
                // screen, so Create can be tried again.
                if (ApiUtils.isSuccessed(userJson)) {

                    User user = userJson.getResult().getUser();
                    // 保存登录账号信息
                    authorizeService.saveSigninAuth(userJson, userName, password);
                    // 保存用户令牌
                    authorizeService.saveUserAuth(userJson);
                    // 设置当前用户
                    authorizeService.setCurrentUser(user.getId());
                    // This is read after the new account's token is saved above, so the avatar
                    // upload uses the token just stored.
                    UserAuth userAuth = AuthorizeServiceImpl.getInstance(context).getUserAuth();
                    // 提交头像
                    if (avatarBmp != null) {
                        // The new user's id is passed as both the uploading user and the target of
                        // the new avatar.
                        sendData(avatarBmp, userAuth.getUserToken(), user.getId(), user.getId());
                    } else {
                        toAddChildrenActivity();
                    }
                } else {
                    new UAlertDialog(activity).setMessage(ApiUtils.getMsg(userJson)).show();
                }
            }
        }.execute();

    }

    /**
     * @return void 返回类型
     * @Title: toAddChildrenActivity
     * @Description: 转到添加孩子页面
     */
    private void toAddChildrenActivity() {
        // The screen passes the region codes on and stays open underneath AddChildrenActivity.
        Intent intent = new Intent(this, AddChildrenActivity.class);
        intent.putExtra("userProvincesCode", userProvincesId);
        intent.putExtra("userCitysCode", userCitysId);
        intent.putExtra("userCountrysCode", userCountrysId);
        startActivity(intent);
    }

    /**
     * 上传头像
     *
     * @param bitmap   图片
     * @param token    用户令牌
     * @param userId   用户ID
     * @param targetId 目标ID
     * @return void 返回类型
     * @Title: sendData
     * @Description: 保存已修改头像至服务器
     */
    public void sendData(final Bitmap bitmap, final String token, final Integer userId, final int targetId) {
        // Errors in the upload are swallowed in doInBackground and turn into a null result. A null
        // result shows an alert, then cancels and closes this screen. Code 0 goes to
        // AddChildrenActivity, while another code or a JSON error shows an alert and still goes
        // there once it is dismissed.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                UserRequest request = new UserRequest(context);
                String ret = null;
                try {
                    // uploadUhead runs off the UI thread; any exception leaves ret as null.
                    ret = request.uploadUhead(bitmap, token, userId, targetId);
                } catch (Exception e) {
                }
                return ret;
            }

            @Override
            protected void onPostExecute(String ret) {
                if (ret != null) {
                    try {
                        JSONObject jsonRet = new JSONObject(ret);

                        // getInt throws when "code" is missing, which lands in the catch block
                        // below.
                        final int resultValue = jsonRet.getInt("code");

                        // Only 0 counts as success; any other code shows the server's "msg" text
                        // before moving on.
                        if (resultValue == 0) {
                            toAddChildrenActivity();
                        } else {
                            new UAlertDialog(context).setMessage(jsonRet.getString("msg")).setOnClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    toAddChildrenActivity();
                                }
                            }).show();
                        }
                    } catch (Exception e) {
                        Log.e("Exception:", e.toString());
                        new UAlertDialog(context).setMessage("头像上传出错，请稍后再试。").setOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                toAddChildrenActivity();
                            }
                        }).show();

                    }
                } else {
                    new UAlertDialog(context).setMessage("头像上传出错，请稍后再试。").setOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }).show();
                }
            }
        }.execute();

    }

    /**
     * The gesture is written to the local member record before the server update. After the server
     * call, success calls signin and failure just closes the screen.
     */
    private void updateAndSignin() {

        String birthdayText = tvBirthday.getText().toString().trim();
        String nickName = edtNickname.getText().toString().trim();
        user.setGesturePass(gestureCode);
        authorizeService.updateMemberInfo(user);
        final ProgressDialog dialog = new ProgressDialog(this);

        dialog.setMessage(getString(R.string.str_is_updating_gesture_code));
        dialog.show();
        final Activity activity = this;
        new AsyncTask<Void, Void, BaseJson>() {

            @Override
            protected BaseJson doInBackground(Void... params) {
                UserRequest request = new UserRequest(activity);
                UserAuth userAuth = authorizeService.getSigninAuth();
                // The token and signed-in user id come from the stored sign-in auth, while the
                // target is user's id, so one account can update another member.
                return request.update(userAuth.getUserToken(), userAuth.getUserId(), user.getId(), identity, gestureCode, nickName, birthdayText,
                        userProvincesId, userCitysId, userCountrysId);

            }

            @Override
            protected void onPostExecute(BaseJson userJson) {
                dialog.dismiss();
                if (ApiUtils.isSuccessed(userJson)) {
                    signin();
                } else {
                    activity.finish();
                }

            }

        }.execute();

    }

    /**
     * The user signs in with the id and the gesture just saved. On success it stores the token,
     * records a sign-in with frequency 1, starts the avatar upload if an image was picked, then
     * opens AddChildrenActivity and closes this screen.
     */
    private void signin() {
        // This is read before the login, so the token passed to sendData below is the one stored
        // at that moment, not the one saved after login.
        UserAuth userAuth = authorizeService.getSigninAuth();
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.str_is_signining));
        dialog.show();
        final Activity activity = this;
        new AsyncTask<Void, Void, UserJson>() {

            @Override
            protected UserJson doInBackground(Void... params) {
                UserRequest ur = new UserRequest(activity);
                // 登录
                return ur.loginNew(String.valueOf(user.getId()), user.getGesturePass(), 2, 31);
            }

            @Override
            protected void onPostExecute(UserJson userJson) {
                dialog.dismiss();
                if (ApiUtils.isSuccessed(userJson)) {

                    // 保存用户令牌
                    authorizeService.saveUserAuth(userJson);

                    UserSigninDao uds = new UserSigninDao(activity);

                    UserSignin signinUser = new UserSignin();

                    signinUser.setUserName(user.getName());
                    signinUser.setFrequency(1);// 注册登录次数为1
                    uds.saveOrUpdate(signinUser);

                    if (avatarBmp != null) {
                        // The upload is started but not waited for; finish() below runs at once.
                        sendData(avatarBmp, userAuth.getUserToken(), user.getId(), user.getId());
                    }

                    Intent intent = new Intent(activity, AddChildrenActivity.class);
                    intent.putExtra("userProvincesCode", userProvincesId);
                    intent.putExtra("userCitysId", userCitysId);
                    intent.putExtra("userCountrysId", userCountrysId);
                    startActivity(intent);
                    finish();
                } else {
                    // 登录失败
                    new UAlertDialog(activity).setMessage(userJson.getMsg()).setOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    }).show();

                }

            }

        }.execute();

    }

}
