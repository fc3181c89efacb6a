/*
 * Hosts the app's main screen: a four-tab bottom radio group, one frame layout per tab, and a
 * sliding settings menu whose rows open account, message, report, payment, voucher, invite, VIP
 * and settings screens. In onCreate, init builds the id maps before the tab listener is set;
 * checking a radio button then makes that listener put the matching fragment into its layout once,
 * show only that layout and refresh the fragment. The ViewHolder fills the menu from the current
 * account and user and hides admin-only rows for other users. A broadcast receiver registered for
 * four actions refreshes the menu, switches to the test tab or shows badges. Back must be pressed
 * twice within two seconds to leave.
 */
package com.fentera.androidapp.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentera.androidapp.R;
import com.fentera.androidapp.factory.FragmentFactory;
import com.fentera.androidapp.views.authorize.SigninConfirmActivity;
import com.fentera.androidapp.views.dialogs.EmoticonDialog;
import com.fentera.androidapp.views.fragment.BaseFragment;
import com.fentera.androidapp.views.test.TestReportListActivtiy;
import com.fentera.androidapp.views.ucenter.HomeGroupActivity;
import com.fentera.androidapp.views.ucenter.InviteAwardActivity;
import com.fentera.androidapp.views.ucenter.PayRecordActivity;
import com.fentera.androidapp.views.ucenter.VIPUpgradeActivity;
import com.fentera.androidapp.views.ucenter.VoucherActivity;
import com.fentera.androidapp.widget.AsyncImageView;
import com.fentera.androidapp.widget.BrandTextView;
import com.fentera.androidapp.widget.SlidingMenu;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.push.PushCommand;
import com.fentera.api.json.push.PushMessage;
import com.fentera.api.json.user.MessageCountJson;
import com.fentera.api.request.UserRequest;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.common.helper.VipInfoHelper;
import com.fentera.dao.AccountDao;
import com.fentera.dao.DictionaryDao;
import com.fentera.po.Account;
import com.fentera.po.User;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.service.SysApplication;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The lint suppression covers the Integer-keyed HashMaps used below for tab and layout lookups.
 */
@SuppressLint("UseSparseArrays")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HomeActivity extends FragmentActivity {

    /**
     * Stays true only until the first onStart, so FragmentFactory.resetFragment is called on every
     * later start but not on the first one.
     */
    private boolean isFirstLoad = true;

    public class ViewHolder {

        @ViewInject(R.id.imgAvatar)
        public AsyncImageView imgAvatar;

        @ViewInject(R.id.tvName)
        public TextView tvName;

        @ViewInject(R.id.imVipIcon)
        public AsyncImageView imVipIcon;

        @ViewInject(R.id.tvFam)
        public TextView tvFam;

        @ViewInject(R.id.tvMsg)
        public BrandTextView tvMsg;

        @ViewInject(R.id.tvVip)
        public TextView tvVip;

        @ViewInject(R.id.tvVipEndTiem)
        public TextView tvVipEndTiem;

        @ViewInject(R.id.tvTestReport)
        public BrandTextView tvTestReport;

        @ViewInject(R.id.rllyFam)
        public RelativeLayout rllyFam;

        @ViewInject(R.id.rllyMsg)
        public RelativeLayout rllyMsg;

        @ViewInject(R.id.rllyTestReport)
        public RelativeLayout rllyTestReport;

        @ViewInject(R.id.rllyPayRecord)
        public RelativeLayout rllyPayRecord;

        @ViewInject(R.id.rllySwitchAccount)
        public RelativeLayout rllySwitchAccount;

        @ViewInject(R.id.rllyVoucher)
        public RelativeLayout rllyVoucher;

        @ViewInject(R.id.rllyInviteAward)
        public RelativeLayout rllyInviteAward;

        @ViewInject(R.id.rllyDialog)
        public RelativeLayout rllyDialog;

        @ViewInject(R.id.rllyVip)
        public RelativeLayout rllyVip;

        @ViewInject(R.id.rllySet)
        public RelativeLayout rllySet;

        /**
         * Unlike the other rows, this handler leaves the sliding menu in its current state.
         */
        @OnClick(R.id.rllyFam)
        public void onClickAccount(View view) {
            startActivity(new Intent(context, HomeGroupActivity.class));
        }

        @OnClick(R.id.rllyMsg)
        public void onClickMyMsg(View view) {
            startActivity(new Intent(context, MessageCenterActivity.class));
            settingMenu.toggle();
        }

        @OnClick(R.id.rllyTestReport)
        public void onClickrllyTestReport(View view) {
            // Opening the report list also hides the report badge that a REPORT_NOTIFY broadcast
            // made visible.
            startActivity(new Intent(context, TestReportListActivtiy.class));
            settingHolder.tvTestReport.setVisibility(View.GONE);
            settingMenu.toggle();
        }

        @OnClick(R.id.rllyPayRecord)
        public void onClickPayRecord(View view) {
            startActivity(new Intent(context, PayRecordActivity.class));
            settingMenu.toggle();
        }

        @OnClick(R.id.rllySwitchAccount)
        public void onClickrllySwitchAccount(View view) {
            startActivity(new Intent(context, SigninConfirmActivity.class));
            settingMenu.toggle();
        }

        @OnClick(R.id.rllyVoucher)
        public void onClickrllyVoucher(View view) {
            // The flag extra of 1 tells VoucherActivity the screen was opened from this menu row.
            Intent intent = new Intent(context, VoucherActivity.class);
            //标示点击了我的代金券
            intent.putExtra("flag", 1);
            startActivity(intent);
            settingMenu.toggle();
        }

        @OnClick(R.id.rllyInviteAward)
        public void onClickrllyInviteAward(View view) {
            startActivity(new Intent(context, InviteAwardActivity.class));
            settingMenu.toggle();
        }

        @OnClick(R.id.rllyVip)
        public void onClickUpdateVip(View view) {
            startActivity(new Intent(context, VIPUpgradeActivity.class));
            settingMenu.toggle();
        }

        @OnClick(R.id.rllySet)
        public void onClickSetting(View view) {
            startActivity(new Intent(context, SettingActivityVII.class));
            settingMenu.toggle();
        }

        /**
         * Admin layout: every menu row is visible.
         */
        private void disPlayAdmian() {
            rllyFam.setVisibility(View.VISIBLE);
            rllyMsg.setVisibility(View.VISIBLE);
            rllyTestReport.setVisibility(View.VISIBLE);
            rllyPayRecord.setVisibility(View.VISIBLE);
            rllySwitchAccount.setVisibility(View.VISIBLE);
            rllyVoucher.setVisibility(View.VISIBLE);
            rllyInviteAward.setVisibility(View.VISIBLE);
            rllyVip.setVisibility(View.VISIBLE);
            rllySet.setVisibility(View.VISIBLE);
        }

        /**
         * Non-admin layout: the pay record, voucher, invite award and VIP rows are hidden; the
         * rest stay visible.
         */
        private void disPlayUnAdmian() {
            rllyFam.setVisibility(View.VISIBLE);
            rllyMsg.setVisibility(View.VISIBLE);
            rllyTestReport.setVisibility(View.VISIBLE);
            rllyPayRecord.setVisibility(View.GONE);
            rllySwitchAccount.setVisibility(View.VISIBLE);
            rllyVoucher.setVisibility(View.GONE);
            rllyInviteAward.setVisibility(View.GONE);
            rllyVip.setVisibility(View.GONE);
            rllySet.setVisibility(View.VISIBLE);
        }

        /**
         * Reads the account and user again on each call, so the menu always shows the latest
         * stored values; called before the menu opens and on UPDATE_SETTING.
         */
        public void refresh() {
            Account account = AuthorizeServiceImpl.getInstance(context)
                    .getAccount();
            User user = AuthorizeServiceImpl.getInstance(context)
                    .getCurrentUser();
            // 成员头像
            imgAvatar.setImageUrl(_authorizeService.getCurrentMenber()
                    .getAvatarUri(), true);
            // 成员姓名
            tvName.setText(_authorizeService.getCurrentMenber().getNickname());
            // Vip图标
            imVipIcon.setImageUrl(account.getVipIconUrl(), false);
            // 机构
            tvFam.setText(_authorizeService.getAccount().getName());
            // 消息数量
            tvMsg.setVisibility(View.GONE);
            // Only isAdmin equal to 1 gets the full menu; any other value is treated as non-admin.
            if (user.getIsAdmin().equals(1)) {
                disPlayAdmian();
                // Vip信息
                if (account.getLevel() == 2 || account.getLevel() == 3) {
                    tvVip.setText("会员管理");
                    if (account.getVipEndTime() != null) {
                        tvVipEndTiem.setText("过期:" + account.getVipEndTime());
                    }
                } else {
                    tvVip.setText("升级会员");
                    tvVipEndTiem.setVisibility(View.GONE);
                }
            } else {
                // 不允许管理则隐藏以下内容
                disPlayUnAdmian();
            }
            // Started last, after the rows are laid out; the badge is updated later from the
            // callback.
            getMessageCount();

        }

        /**
         * Asks the server for the unread message count with the stored token and user id, and sets
         * the tvMsg badge from the answer.
         */
        private void getMessageCount() {
            UserRequest userRequest = new UserRequest(context);
            UserAuth userAuth = _authorizeService.getUserAuth();
            userRequest.getMessageCount(userAuth.getUserToken(), userAuth.getUserId(),
                    new AsyncRequestCallback<MessageCountJson>() {

                        @Override
                        public void onSuccess(MessageCountJson obj) {
                            Integer count = obj.getResult().getCount();
                            // A count of 0 keeps the badge hidden; for example, 3 shows the text
                            // "3".
                            if (count == 0) {
                                tvMsg.setVisibility(View.GONE);
                            } else {
                                tvMsg.setVisibility(View.VISIBLE);
                                tvMsg.setText(count.toString());
                            }
                        }

                        // Errors are ignored, so the badge stays hidden as set in refresh.
                        @Override
                        public void onError(Integer code, String msg) {
                        }
                    });
        }
    }

    private Context context;
    private AuthorizeService _authorizeService;
    /**
     * Maps each tab radio button id to the id of the frame layout that holds its fragment.
     */
    private HashMap<Integer, Integer> rbFragmentMap;
    /**
     * Maps each frame layout id to its view, so showFragment can make exactly one of them visible.
     */
    private HashMap<Integer, FrameLayout> fragmentMap;
    private RadioGroup radioGroup;
    private ViewHolder settingHolder;
    private SlidingMenu settingMenu;
    private ImageView imVIP;// VIP图标
    private ImageView imAccout;// 切换圈子按钮(暂未用到)
    private ImageView imMessage;// 消息按钮
    private TextView tvCaption;

    private PushMessage pushMessage;

    // 广播接收器是否已注册
    private boolean receiverRegistered = false;

    @Override
    @SuppressLint("ShowToast")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_home_main_page);
        SystemBarHelper.initSystemBar(this);
        context = this;
        SysApplication.getInstance().addActivity(this);
        _authorizeService = AuthorizeServiceImpl.getInstance(HomeActivity.this);
        // Cleared before any tab is selected so fragments are created fresh for this activity.
        FragmentFactory.clearAll();
        fragmentManager = getSupportFragmentManager();

        // Must run before the listener below is set and before any radio button is checked, since
        // the listener reads rbFragmentMap, initFragmentSet and the views found here.
        init();

        radioGroup = (RadioGroup) findViewById(R.id.rg_tab);
        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // The checked id must be one of the four keys put into rbFragmentMap by
                        // init.
                        int fragmentLayoutId = rbFragmentMap.get(checkedId);
                        FragmentTransaction transaction = fragmentManager
                                .beginTransaction();
                        // 得到将要显示的页面
                        BaseFragment fragment = FragmentFactory
                                .getInstanseById(checkedId, HomeActivity.this);
                        // A fragment is put into its layout only on the first selection of its
                        // tab; later selections just switch visibility, so the fragment keeps its
                        // state.
                        if (!initFragmentSet.contains(checkedId)) {
                            transaction.replace(fragmentLayoutId, fragment);
                            transaction.commit();
                            initFragmentSet.add(checkedId);
                        }
                        // Stores the layout id, not the radio button id, which is what
                        // setFragmentTitle compares against.
                        _currentFragmentId = fragmentLayoutId;
                        showFragment(fragmentLayoutId,
                                fragment.getFragmentTitle(HomeActivity.this));
                        // Called on every selection, including the first, so the tab reloads its
                        // data each time it is shown.
                        fragment.refresh();

                    }
                });

        // Runs after init so imVIP already refers to its view.
        setVipIcon();
        // Binds the holder's fields and click handlers to the menu layout; refresh on the next
        // line needs those fields.
        ViewUtils.inject(settingHolder, lllySetting);
        settingHolder.refresh();

        // All four actions go to one receiver, which branches on the action string.
        registerReceiver(broadcastReceiver, new IntentFilter("UPDATE_SETTING"));
        registerReceiver(broadcastReceiver, new IntentFilter("TO_TESTFRAGMENT"));
        registerReceiver(broadcastReceiver, new IntentFilter("REPORT_NOTIFY"));
        registerReceiver(broadcastReceiver, new IntentFilter("MSG_ALL"));
        receiverRegistered = true;

        //通过判断Pageid前往默认练习中心页还是产品商店页
        if (getIntent().hasExtra("pageId") && getIntent().getStringExtra("pageId").equals("trainingStore")) {
            RadioButton storeRadio = (RadioButton) findViewById(R.id.main_fragment_training);
            storeRadio.setChecked(true);
        } else {
            pushMessage = (PushMessage) getIntent().getSerializableExtra("pushMessage");
            if (pushMessage != null) {
                // Some push commands open a tab other than the default; the return skips the
                // default selection after the switch.
                switch (pushMessage.getCommand()) {
                    case PushCommand.MISSION_BREAK:
                        RadioButton raUccenter = (RadioButton) findViewById(R.id.main_fragment_ucenter);
                        raUccenter.setChecked(true);
                        return;
                    case PushCommand.NEW_EVAL_SOLUTION:
                        RadioButton raTestCenter = (RadioButton) findViewById(R.id.main_fragment_test);
                        raTestCenter.setChecked(true);
                        return;
                    default:
                        break;
                }
            }
            RadioButton homeRadio = (RadioButton) findViewById(R.id.main_fragment_training);
            homeRadio.setChecked(true);
        }
    }

    /**
     * Checking the test button fires the tab listener, so the test fragment is loaded and shown as
     * with a tap.
     */
    public void toTestFragemtn() {
        rbTestFragment.setChecked(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!isFirstLoad) {
            FragmentFactory.resetFragment();
        }
        isFirstLoad = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    private View lllySetting;
    private RelativeLayout menuBar;
    private TextView tvAllMsg;

    /**
     * Finds the views, creates the holder and fills the tab-to-layout and layout-to-view maps; all
     * four layouts start as not yet shown in recordMap.
     */
    private void init() {
        // The mood dialog check runs first, before any view lookups.
        showEmoticonDialog();
        settingMenu = (SlidingMenu) findViewById(R.id.settingMenu);
        lllySetting = findViewById(R.id.lllySetting);
        menuBar = (RelativeLayout) findViewById(R.id.menuBar);
        tvCaption = (TextView) findViewById(R.id.tvCaption);
        imAccout = (ImageView) findViewById(R.id.imAccout);
        imVIP = (ImageView) findViewById(R.id.imVIP);
        rlllyUserAddFrends = (RelativeLayout) findViewById(R.id.rlllyUserAddFrends);
        imMessage = (ImageView) findViewById(R.id.imMessage);
        tvAllMsg = (TextView) findViewById(R.id.tvAllMsg);
        settingHolder = new ViewHolder();
        initFragmentSet = new HashSet<Integer>();
        rbFragmentMap = new HashMap<Integer, Integer>();
        rbFragmentMap.put(R.id.main_fragment_training, R.id.fmTraining);
        rbFragmentMap.put(R.id.main_fragment_test, R.id.fmTests);
        rbFragmentMap.put(R.id.main_fragment_frends, R.id.fmFrends);
        rbFragmentMap.put(R.id.main_fragment_ucenter,
                R.id.fmUCenter);
        fragmentMap = new HashMap<Integer, FrameLayout>();
        fragmentMap.put(R.id.fmTraining,
                getFrameLayout(R.id.fmTraining));
        fragmentMap.put(R.id.fmTests,getFrameLayout(R.id.fmTests));
        fragmentMap.put(R.id.fmFrends,
                getFrameLayout(R.id.fmFrends));
        fragmentMap.put(R.id.fmUCenter,
                getFrameLayout(R.id.fmUCenter));
        // recordMap is created by its field initializer when the object is constructed, so it
        // already exists here even though it is declared further down.
        recordMap.put(R.id.fmTraining, false);
        recordMap.put(R.id.fmTests, false);
        recordMap.put(R.id.fmFrends, false);
        recordMap.put(R.id.fmUCenter, false);
        rbTestFragment = (RadioButton) findViewById(R.id.main_fragment_test);
        rbRankFragment = (RadioButton) findViewById(R.id.main_fragment_ranking);
    }

    private RelativeLayout rlllyUserAddFrends;

    private RadioButton rbTestFragment;

    private RadioButton rbRankFragment;

    /**
     * Radio button ids whose fragment has already been put into its layout.
     */
    private Set<Integer> initFragmentSet;

    private FragmentManager fragmentManager;

    private int _currentFragmentId;

    /**
     * Only changes the caption while the user-center layout is shown; for other tabs the title is
     * ignored.
     */
    public void setFragmentTitle(String title) {
        if (_currentFragmentId == R.id.fmUCenter) {
            tvCaption.setText(title);
        }
    }

    /**
     * Sets the caption, toggles the header icons for the chosen layout and shows only that layout.
     */
    private void showFragment(int id, String caption) {
        tvCaption.setText(caption);

        // The first time each layout is shown, the menu background is set and the settings panel
        // hidden; later visits skip this until setSettingBackground reverses it.
        if (!recordMap.get(id)) {
            recordMap.remove(id);
            recordMap.put(id, true);
            settingMenu.setBackgroundResource(R.color.cl_activity_bg);
            lllySetting.setVisibility(View.INVISIBLE);
        }
        // The VIP and message icons appear only on the user-center tab; on other tabs the VIP icon
        // keeps its space while the message icon does not.
        if (R.id.fmUCenter == id) {
            imVIP.setVisibility(View.VISIBLE);
            imMessage.setVisibility(View.VISIBLE);
        } else {
            imVIP.setVisibility(View.INVISIBLE);
            imMessage.setVisibility(View.GONE);
        }

        // The add-friends button appears only on the friends tab.
        if (R.id.fmFrends == id) {
            rlllyUserAddFrends.setVisibility(View.VISIBLE);
        } else if (R.id.fmUCenter == id) {
            rlllyUserAddFrends.setVisibility(View.GONE);
        } else {
            rlllyUserAddFrends.setVisibility(View.GONE);
        }

        for (FrameLayout fragment : fragmentMap.values()) {
            if (fragment.getId() == id) {
                fragment.setVisibility(View.VISIBLE);
            } else {
                fragment.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reverses the first-show change made in showFragment, restoring the header color and showing
     * the settings panel.
     */
    public void setSettingBackground() {
        settingMenu.setBackgroundResource(R.color.cl_top_basic);
        lllySetting.setVisibility(View.VISIBLE);
    }

    /**
     * 跳转至消息中心
     *
     * @param view
     */
    public void onClickMessage(View view) {
        startActivity(new Intent(this, MessageCenterActivity.class));
    }

    private FrameLayout getFrameLayout(int layoutId) {
        return (FrameLayout) findViewById(layoutId);
    }

    private Map<Integer, Boolean> recordMap = new HashMap<Integer, Boolean>();

    /**
     * 显示心情对话框
     */
    private void showEmoticonDialog() {
        DictionaryDao dao = new DictionaryDao(this);
        String moodUpdateTime = dao.get("MOOD_UPDATE_TIME");
        Date newMoodUpdateTime = new Date();

        // No stored time means the dialog has never been shown, so it is shown now.
        Boolean isNeedShow = moodUpdateTime == null;
        if (!isNeedShow) {
            Date dMoodUpdateTime = new Date(Long.parseLong(moodUpdateTime));
            Calendar oc = Calendar.getInstance();
            oc.setTime(dMoodUpdateTime);
            Calendar nc = Calendar.getInstance();
            nc.setTime(newMoodUpdateTime);
            // The year counts too: a stored time one year earlier on the same day shows it again.
            // Long.parseLong throws if the stored value is not a number.
            isNeedShow = nc.get(Calendar.DAY_OF_YEAR) != oc
                    .get(Calendar.DAY_OF_YEAR) || nc.get(Calendar.YEAR) != oc.get(Calendar.YEAR);
        }
        if (isNeedShow) {
            EmoticonDialog dialog = new EmoticonDialog(this);
            dialog.show();
            // Saved only when the dialog is shown, so the stored time is always the last day it
            // appeared.
            dao.setValue("MOOD_UPDATE_TIME",
                    newMoodUpdateTime.getTime() + "");
        }
    }

    /**
     * Time of the last back press that showed the exit hint; 0 makes the first press always show
     * the hint.
     */
    private long exitTime = 0;

    /**
     * Example: a press at 10000 ms shows the hint and stores 10000; a press at 11500 ms is 1500 ms
     * later, within 2000, so other activities are closed and this one finishes; a press at 13000
     * ms would show the hint again.
     */
    public void ExitApp() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            SysApplication.getInstance().clearExcept(this);
            // Finishing goes through closeMe because calling onBackPressed here would land in the
            // override and loop back into ExitApp.
            closeMe();
        }
    }

    @Override
    public void onBackPressed() {
        ExitApp();
    }

    public void ChangeAccount(View v) {
        startActivity(new Intent(this, MessageCenterActivity.class));
    }

    /**
     * 用户设置
     */
    public void UserSet(View v) {
        // The menu data is reloaded only when the menu is about to open, not when it is closing.
        if (!settingMenu.getMenuIsOpen()) {
            settingHolder.refresh();
        }
        settingMenu.toggle();
        // Opening or closing the menu clears the overall message badge.
        tvAllMsg.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            unregisterReceiver(broadcastReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Calls the superclass back handling directly, bypassing the two-press check in the override.
     */
    private void closeMe() {
        super.onBackPressed();
    }

    //切换至练习中心界面
    public void toTraining() {
        RadioButton training = (RadioButton) findViewById(R.id.main_fragment_training);
        training.setChecked(true);
    }

    /**
     * 设置会员图标
     */
    public void setVipIcon() {
        // Level 1 keeps the icon already shown; for any other level the icon address is looked up,
        // saved on the stored account, and loaded into imVIP.
        if (_authorizeService.getAccount().getLevel() != 1) {
            String url = VipInfoHelper.getInstace(this).getVipIcon(_authorizeService.getAccount().getLevel());
            Account account = _authorizeService.getAccount();
            //更新会员logo地址
            account.setVipIconUrl(url);
            AccountDao accountDao = new AccountDao(this);
            accountDao.saveOrUpdate(account);
            BitmapUtils utils = new BitmapUtils(this);
            utils.display(imVIP, url);
        }
    }


    /**
     * UPDATE_SETTING reloads the menu, TO_TESTFRAGMENT selects the test tab, REPORT_NOTIFY shows
     * the report badge and overall badge, MSG_ALL shows only the overall badge; other actions are
     * ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // getAction() may be null for an explicit intent, in which case equals throws.
            if (action.equals("UPDATE_SETTING")) {
                settingHolder.refresh();
            } else if (action.equals("TO_TESTFRAGMENT")) {
                toTestFragemtn();
            } else if (action.equals("REPORT_NOTIFY")) {
                settingHolder.tvTestReport.setVisibility(View.VISIBLE);
                tvAllMsg.setVisibility(View.VISIBLE);
            } else if (action.equals("MSG_ALL")) {
                tvAllMsg.setVisibility(View.VISIBLE);
            }
        }
    };


    /**
     * Passes results to FragmentActivity, which routes results of requests made by fragments back
     * to them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
