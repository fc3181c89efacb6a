/*
 * Shows and edits a target's weekly training plan as seven swipeable day pages, with a row of
 * seven weekday radio buttons kept in step with the pager. Each day's plan is fetched lazily from
 * the server the first time its page is shown, then cached in maps keyed by page index. A per-page
 * view holder fills in the time range, duration, game list and toggles, and checks permissions
 * before any edit. Edits either save straight back through an update request or open editor
 * screens whose results return through onActivityResult. Leaving the screen hands back the current
 * day's plan as the result.
 */
package com.fentera.androidapp.views.training;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.test.TestPageAdapter;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.authorize.PlanTrainingTwoActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.views.ucenter.VIPUpgradeActivity;
import com.fentera.androidapp.widget.LoadingDialog;
import com.fentera.androidapp.widget.NoScrollViewPager;
import com.fentera.androidapp.widget.TrainingAbilityView;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.TrainingAbility;
import com.fentera.api.json.training.AblityGame;
import com.fentera.api.json.training.TrainingGame;
import com.fentera.api.json.training.UserPlanJson;
import com.fentera.api.json.training.UserPlanResult;
import com.fentera.api.request.NewTrainingRequest;
import com.fentera.api.request.TrainingRequest;
import com.fentera.common.helper.ClickHelper;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.common.util.DateUtils;
import com.fentera.po.Account;
import com.fentera.po.User;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Layout inflation and view lookup are done by xUtils annotations, so fields marked with
 * ViewInject are null until ViewUtils.inject runs in onCreate.
 */
@ContentView(R.layout.activity_training_plan_v2)
public class TrainingPlanActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener {

    /**
     * Pager holding the seven day pages; page index 0 is the first weekday and index 6 the last.
     */
    @ViewInject(R.id.svpTraingPlan)
    private NoScrollViewPager svpTraingPlan;

    /**
     * Container of the weekday radio buttons; its children are injected into
     * viewHolderWeekController rather than into the activity.
     */
    @ViewInject(R.id.weekController)
    private View weekController;
    /**
     * Caption showing the selected solution's name; tapping it opens the plan editor through
     * onClickSelectPlan.
     */
    @ViewInject(R.id.textCaption)
    private TextView textCaption;

    private ViewHolderWeekController viewHolderWeekController;

    private LayoutInflater layoutInflater;

    /**
     * Single-character weekday names, in pager order, compared with DateUtils.getToday() to choose
     * the starting page.
     */
    private final String[] week = { "一", "二", "三", "四", "五", "六", "日" };
    /**
     * Messages for the refusal codes returned by canEditSolution, looked up as tipStr[code - 1],
     * so code 1 maps to the first entry and code 5 to the last.
     */
    private final String[] tipStr = { "不是管理员", "该方案是自主训练", "用户vip等级不够",
            "该方案是系统方案", "家庭组vip已到期，成员被禁用" };

    /**
     * Refusal codes returned by canEditSolution; 0 means editing is allowed, and codes 4 and 5 are
     * written as bare literals in that method.
     */
    private final int E_NONE_TRAININGPLAN = 0;
    private final int E_EDIT_TRAININGPLAN = 1;
    private final int E_CHANGE_TRAININGPLAN = 2;
    private final int E_ADD_TRAININGPLAN = 3;
    /**
     * Number of day pages, used for both inflation and resetting the load flags.
     */
    private final int WEEK = 7;

    private List<View> viewList;
    private List<AblityGame> ablityList;

    private RadioGroup rgWeekController;

    private TestPageAdapter adapter;
    private int currentIndex;

    /**
     * Per-page flag telling onPageSelected whether that day still needs fetching; initViewPager
     * sets all seven keys so the unboxing in onPageSelected finds a value.
     */
    private Map<Integer, Boolean> isLoadData;
    /**
     * Loaded plan for each page index; onBack and onClickSelectPlan read the entry for
     * currentIndex.
     */
    private Map<Integer, UserPlanResult> userPlanMap;
    /**
     * View holder created for each page once its plan has loaded; onActivityResult looks up the
     * current page's holder here.
     */
    private Map<Integer, ViewHolderViewPager> holderMap;

    /**
     * The "kind" extra, default 0; 1 shows the self-training row and 2 blocks opening the plan
     * editor while marking the plan as editable in isCanEditSolution.
     */
    private int _kind;
    private AuthorizeService authorizeService;
    private int _targetId;
    /**
     * When above 0, each loaded plan is switched to this solution id before it is shown.
     */
    private int solutionId;
    private String currentUserName;
    /**
     * The "status" extra, default -1; canEditSolution refuses only when it is 1, while
     * isCanEditSolution refuses whenever it is not 0.
     */
    private int status;
    private Context _self;

    /**
     * The collections are created here, before onCreate, so they exist by the time initViewPager
     * fills them.
     */
    public TrainingPlanActivity() {
        viewList = new ArrayList<View>();
        isLoadData = new HashMap<Integer, Boolean>();
        userPlanMap = new HashMap<Integer, UserPlanResult>();
        holderMap = new HashMap<Integer, ViewHolderViewPager>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarHelper.initSystemBar(this);
        // Injection must come first because weekController and svpTraingPlan are used in the next
        // lines.
        ViewUtils.inject(this);
        _self = this;
        layoutInflater = LayoutInflater.from(this);
        viewHolderWeekController = new ViewHolderWeekController();

        // Binds the seven radio buttons inside weekController to the holder; init must follow
        // because it reads those injected fields.
        ViewUtils.inject(viewHolderWeekController, weekController);

        viewHolderWeekController.init();

        // The adapter shares viewList, which is still empty here and is filled in initViewPager
        // before notifyDataSetChanged.
        adapter = new TestPageAdapter(viewList);

        svpTraingPlan.setAdapter(adapter);
        svpTraingPlan.setOnPageChangeListener(this);

        Intent intent = getIntent();
        _kind = intent.getIntExtra("kind", 0);
        _targetId = getIntent().getIntExtra("targetId", -1);
        solutionId = getIntent().getIntExtra("solutionId", -1);
        currentUserName = getIntent().getStringExtra("userName");
        status = getIntent().getIntExtra("status", -1);
        // authorizeService must be set before initViewPager, since that can fire the first
        // getUserPlanNew, which reads the user token and id from it.
        authorizeService = AuthorizeServiceImpl.getInstance(this);
        initViewPager();
    }

    // 训练天数
    private void initViewPager() {
        // Inflates one empty page per weekday and marks each as not loaded yet.
        for (int i = 0; i < WEEK; i++) {
            View view = layoutInflater.inflate(
                    R.layout.training_plan_view_pager, null);
            this.viewList.add(view);
            isLoadData.put(i, false);
        }
        adapter.notifyDataSetChanged();
        // 初始化获取当前日期索引
        int index = getWeekIndexInViewPager(DateUtils.getToday());
        currentIndex = index;
        svpTraingPlan.setCurrentItem(index);
        // Checking the radio button also runs its change listener, which unchecks the other six.
        viewHolderWeekController.rbList.get(index).setChecked(true);
        // ViewPager only calls onPageSelected when the current item changes, and a new pager
        // already sits at 0, so page 0 would never load without this direct call.
        if (currentIndex == 0) {
            getUserPlanNew(currentIndex + 1);
        }

    }

    /**
     * Returns the position of today's name in week, or -1 when nothing matches.
     */
    private int getWeekIndexInViewPager(String today) {
        for (int i = 0; i < week.length; i++) {
            if (today.equals(week[i])) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Runs on swipe and on setCurrentItem from the radio listener; records the page, syncs the
     * radio button and fetches the day once.
     */
    @Override
    public void onPageSelected(int arg0) {
        currentIndex = arg0;
        viewHolderWeekController.rbList.get(currentIndex).setChecked(true);
        // Day numbers sent to the server are one-based, so page index 2 requests day 3.
        if (!isLoadData.get(currentIndex))
            getUserPlanNew(currentIndex + 1);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * Shows a loading dialog, requests the plan for the given one-based day, and on success builds
     * the page's view holder, renders it and marks the page loaded.
     */
    private void getUserPlanNew(int day) {
        final LoadingDialog dialog = new LoadingDialog(_self);
        dialog.show();
        NewTrainingRequest tr = new NewTrainingRequest(_self);
        // The user token and id come from the current auth, and _targetId selects whose plan is
        // fetched.
        tr.getPlan(authorizeService.getUserAuth().getUserToken(),
                authorizeService.getUserAuth().getUserId(), _targetId, day,
                new AsyncRequestCallback<UserPlanJson>() {
                    @Override
                    public void onSuccess(UserPlanJson result) {
                        try {
                            // The dialog is dismissed before parsing so it also closes when the
                            // parsing below throws.
                            dialog.dismiss();
                            UserPlanResult userPlan = result.getResult();
                            if (solutionId > 0) {   // kind 2 edits the solution chosen in EditTrianingPlanActivity
                                userPlan.setDefaultDetailId(solutionId);
                                userPlan.setConfig(userPlan.getSolutionById(solutionId).getConfig());
                            }
                            // The plan is stored under currentIndex as it stands when the response
                            // arrives.
                            userPlanMap.put(currentIndex, userPlan);
                            View view = viewList.get(currentIndex);
                            ViewHolderViewPager viewHolderViewPager = new ViewHolderViewPager();
                            // A fresh holder is bound to the page's inflated view each time the
                            // day loads, replacing any earlier holder in holderMap.
                            ViewUtils.inject(viewHolderViewPager, view);
                            viewHolderViewPager.userPlan = userPlan;
                            viewHolderViewPager.refresh();
                            // The page body becomes visible only after refresh has filled it.
                            viewHolderViewPager.lllyPager
                                    .setVisibility(View.VISIBLE);
                            holderMap.put(currentIndex, viewHolderViewPager);
                            // Setting the flag last means a failure above leaves the day marked
                            // unloaded, so it is fetched again when the page is next selected.
                            isLoadData.put(currentIndex, true);
                        } catch (Exception e) {
                            // Any exception while applying the plan, for example a missing
                            // solution id, is logged and shown as a toast instead of crashing.
                            Log.e("Exception:", e.toString());
                            Toast.makeText(_self,
                                    "userPlan解析异常:" + e.toString(),
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Integer code, String result) {
                        // On a failed request the flag stays false, so revisiting the page retries
                        // the fetch.
                        dialog.dismiss();
                        Toast.makeText(_self, "获取用户方案失败:" + result,
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so cancelling an editor leaves the page
        // unchanged.
        if (resultCode == RESULT_OK) {
            // 50002 comes from the plan editor opened by onClickSelectPlan; a different solution
            // can change every day, so all seven flags are cleared and the current day is
            // refetched while other days reload when visited.
            if (requestCode == 50002) {
                // 方案变更
                ViewHolderViewPager holder = holderMap.get(currentIndex);
                holder.userPlan = (UserPlanResult) data
                        .getSerializableExtra("userPlan");
                for (int i = 0; i < WEEK; i++) {
                    isLoadData.put(i, false);
                }
                adapter.notifyDataSetChanged();
                getUserPlanNew(currentIndex + 1);
            } else if (requestCode == 50003) {
                // 训练时间段
                ViewHolderViewPager holder = holderMap.get(currentIndex);
                holder.userPlan = (UserPlanResult) data
                        .getSerializableExtra("userPlan");
                holder.tvTrainingDuration.setText(holder.userPlan.getConfig()
                        .getStartTime()
                        + "-"
                        + holder.userPlan.getConfig().getEndTime());
            } else if (requestCode == 50004) {
                // 训练时长
                ViewHolderViewPager holder = holderMap.get(currentIndex);
                holder.userPlan = (UserPlanResult) data
                        .getSerializableExtra("userPlan");
                holder.tvTrainingTime.setText(""
                        + holder.userPlan.getConfig().getDuration() + "分钟");
            } else if (requestCode == 50005 || requestCode == 10003) {
                // 训练游戏
                ViewHolderViewPager holder = holderMap.get(currentIndex);
                holder.userPlan = (UserPlanResult) data
                        .getSerializableExtra("userPlan");
                // 刷新
                holder.refresh();
            }
        }
    }

    /**
     * Returns the current day's plan to the caller; the extra is null if that day never loaded.
     */
    @Override
    public void onBack(View v) {
        Intent intent = new Intent();
        intent.putExtra("userPlan", userPlanMap.get(currentIndex));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled, so a held key does not finish and set the result
        // again.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putExtra("userPlan", userPlanMap.get(currentIndex));
            setResult(RESULT_OK, intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Opens the plan editor for admins only, and only after the current day has loaded and when
     * kind is not 2.
     */
    @OnClick(R.id.textCaption)
    public void onClickSelectPlan(View v) {
        // Ignores taps that follow too soon after the last one, so the editor is not opened twice.
        if (ClickHelper.isFastClick()) {
            return;
        }
        if (userPlanMap.get(currentIndex) == null) {
            return;
        }
        if (_kind == 2) {
            return;
        }
        User user = authorizeService.getCurrentMenber();
        if (user.getIsAdmin() == 1) {
            Intent intent = new Intent(this,
                    EditTrianingPlanActivity.class);
            intent.putExtra("userPlan", userPlanMap.get(currentIndex));
            intent.putExtra("targetId", _targetId);
            // The result comes back as request code 50002 in onActivityResult.
            startActivityForResult(intent, 50002);
        }
    }

    // 周控制器
    private class ViewHolderWeekController {

        @ViewInject(R.id.rbWeek1)
        public RadioButton rbWeek1;
        @ViewInject(R.id.rbWeek2)
        public RadioButton rbWeek2;
        @ViewInject(R.id.rbWeek3)
        public RadioButton rbWeek3;
        @ViewInject(R.id.rbWeek4)
        public RadioButton rbWeek4;
        @ViewInject(R.id.rbWeek5)
        public RadioButton rbWeek5;
        @ViewInject(R.id.rbWeek6)
        public RadioButton rbWeek6;
        @ViewInject(R.id.rbWeek7)
        public RadioButton rbWeek7;

        /**
         * Radio buttons in weekday order; each button's tag holds its index into this list and the
         * pager.
         */
        public List<RadioButton> rbList = new ArrayList<RadioButton>();

        /**
         * Must run after injection, since it adds the injected buttons and tags them 0 to 6.
         */
        public void init() {
            rbList.add(rbWeek1);
            rbList.add(rbWeek2);
            rbList.add(rbWeek3);
            rbList.add(rbWeek4);
            rbList.add(rbWeek5);
            rbList.add(rbWeek6);
            rbList.add(rbWeek7);
            for (int i = 0; i < rbList.size(); i++) {
                rbList.get(i).setTag(i);
                rbList.get(i)
                        .setOnCheckedChangeListener(onCheckedChangeListener);
            }
        }

        /**
         * Shared by all seven buttons; on check it moves the pager to the button's tagged index
         * and unchecks the others so only one stays checked.
         */
        private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                int index = (Integer) buttonView.getTag();
                if (isChecked) {
                    // When the index equals the current page, this does nothing, so there is no
                    // loop back through onPageSelected.
                    svpTraingPlan.setCurrentItem(index);
                    for (int i = 0; i < rbList.size(); i++) {
                        if (index != i)
                            rbList.get(i).setChecked(false);
                    }
                }
            }
        };
    }

    /**
     * Holds one day page's views and its plan, handles that page's clicks and renders the plan
     * into the views.
     */
    private class ViewHolderViewPager {

        /**
         * Set by getUserPlanNew before refresh and replaced by editor results in onActivityResult;
         * each click handler returns early while it is null.
         */
        public UserPlanResult userPlan;

        @ViewInject(R.id.lllyPager)
        public LinearLayout lllyPager;

        @ViewInject(R.id.lyTrainingGameList)
        public LinearLayout lyTrainingGameList;

        @ViewInject(R.id.tvTrainingDuration)
        public TextView tvTrainingDuration;

        @ViewInject(R.id.imTrainingDuration)
        public ImageView imTrainingDuration;

        @ViewInject(R.id.rllyTraingTime)
        public RelativeLayout rllyTraingTime;

        @ViewInject(R.id.tvTrainingTime)
        public TextView tvTrainingTime;

        @ViewInject(R.id.imTrainingTime)
        public ImageView imTrainingTime;

        @ViewInject(R.id.rllyControllGame)
        public RelativeLayout rllyControllGame;

        @ViewInject(R.id.cbOtherTraining)
        public CheckBox cbOtherTraining;

        @ViewInject(R.id.cbSelfTraining)
        public CheckBox cbSelfTraining;

        @ViewInject(R.id.tvSelfTraining)
        public TextView tvSelfTraining;

        @ViewInject(R.id.lllySelf)
        public LinearLayout lllySelf;

        public boolean firstLoad;
        /**
         * Edit arrow icons collected in refresh, shown or hidden together by setImVisibleOrGone.
         */
        private List<ImageView> imViewList = new ArrayList<ImageView>();

        /**
         * Toggles self-training for admins; non-admins get a permission dialog and nothing
         * changes.
         */
        @OnClick(R.id.rllycbSelfTraning)
        public void onClickrllycbSelfTraning(View view) {
            if (userPlan == null)
                return;
            if (!editSelfTraing()) {
                new UAlertDialog(_self).setMessage("权限不足").show();
                return;
            }
            // 设置自主训练
            cbSelfTraining.setChecked(!cbSelfTraining.isChecked());
            // Self-training is stored in the config as 1 for on and 0 for off, and this config is
            // what savePlan sends.
            userPlan.getConfig().setSelfTraining(
                    cbSelfTraining.isChecked() ? 1 : 0);

            // Turning self-training on hides the edit arrows, and turning it off shows them.
            setImVisibleOrGone(cbSelfTraining.isChecked());

            // Off re-renders the normal plan; on switches the page to the all-day, unlimited view.
            if (!cbSelfTraining.isChecked())
                refresh();
            else {
                setSelfTrainingData();
            }
            // The change is saved to the server right away, with no confirmation step.
            savePlan();
        }

        /**
         * Returns true only when the user from getCurrentUser has an admin flag equal to 1.
         */
        private boolean editSelfTraing() {
            AuthorizeService as = AuthorizeServiceImpl.getInstance(_self);
            User user = as.getCurrentUser();
            if (user.getIsAdmin().equals(1))
                return true;
            return false;
        }

        /**
         * Renders the self-training view: all-day time, no duration limit, other-games off, and
         * every game from getAllGames instead of only the configured ones.
         */
        private void setSelfTrainingData() {
            cbSelfTraining.setChecked(true);
            tvTrainingDuration.setText("全天");
            tvTrainingTime.setText("不限");
            cbOtherTraining.setChecked(false);
            LayoutInflater inflater = LayoutInflater.from(_self);
            // The old rows are cleared first so repeated calls do not stack duplicate game rows.
            if (lyTrainingGameList.getChildCount() != 0)
                lyTrainingGameList.removeAllViews();
            for (int i = 0; i < userPlan.getAllGames().size(); i++) {
                TrainingGame tg = userPlan.getAllGames().get(i);
                View view = inflater.inflate(R.layout.training_plan_game_item,
                        null);
                ImageView imGameIcon = (ImageView) view
                        .findViewById(R.id.imGameIcon);
                TextView tvGameName = (TextView) view
                        .findViewById(R.id.tvGameName);
                TrainingAbilityView lllyAblity = (TrainingAbilityView) view
                        .findViewById(R.id.lllyAblity);
                Button btnUnlock = (Button) view.findViewById(R.id.btnUnlock);
                BitmapUtils bitmapUtils = new BitmapUtils(_self);
                bitmapUtils.display(imGameIcon, tg.getIconUri());
                tvGameName.setText(tg.getName());
                AuthorizeService as = AuthorizeServiceImpl.getInstance(_self);
                Account account = as.getAccount();
                // A game is locked when the account level is below the game's level; only then is
                // the unlock button shown and wired.
                if (account.getLevel() < tg.getLevel()) {// 锁定
                    btnUnlock.setVisibility(View.VISIBLE);
                    btnUnlock.setOnClickListener(_onClickListener);
                } else {
                    btnUnlock.setVisibility(View.GONE);
                }
                // The ability view is cleared before names are added, so each row lists only its
                // own game's abilities.
                lllyAblity.clear();
                for (int j = 0; j < tg.getAbId().size(); j++) {
                    TrainingAbility ta = tg.getAbId().get(j);
                    lllyAblity.addAbility(ta.getName());
                }
                lyTrainingGameList.addView(view);
            }
        }

        /**
         * Toggles whether other training games are enabled, stored as 1 or 0, after the same
         * permission checks as the other edit actions, and saves immediately.
         */
        @OnClick(R.id.rllyCBOtherTraining)
        public void onClickrllyCBOtherTraining(View view) {
            if (userPlan == null)
                return;
            int kind = canEditSolution();
            if (kind != 0) {
                tip(kind);
                return;
            }
            // 其他训练游戏
            cbOtherTraining.setChecked(!cbOtherTraining.isChecked());
            userPlan.getConfig().setEnableMore(
                    cbOtherTraining.isChecked() ? 1 : 0);
            savePlan();
        }

        /**
         * The flag is inverted: true hides every icon and false shows them.
         */
        private void setImVisibleOrGone(boolean visible) {
            for (int i = 0; i < imViewList.size(); i++) {
                imViewList.get(i).setVisibility(visible ? View.GONE : View.VISIBLE);
            }
        }

        /**
         * Opens the training time range screen with flag 1; the edited plan returns as request
         * code 50003.
         */
        @OnClick(R.id.rllyTraingDuration)
        public void onDurationClick(View view) {
            if (userPlan == null)
                return;
            int kind = canEditSolution();
            if (kind != 0) {
                tip(kind);
                return;
            }
            Intent intent = new Intent(TrainingPlanActivity.this,
                    PlanTrainingTwoActivity.class);
            intent.putExtra("flag", 1);
            intent.putExtra("targetId", _targetId);
            intent.putExtra("userPlan", userPlan);
            startActivityForResult(intent, 50003);
        }

        /**
         * Opens the duration screen; the edited plan returns as request code 50004.
         */
        @OnClick(R.id.rllyTraingTime)
        public void onClickrllyTraingTime(View view) {
            if (userPlan == null)
                return;
            int kind = canEditSolution();
            if (kind != 0) {
                tip(kind);
                return;
            }
            // 训练时长
            Intent intent = new Intent(TrainingPlanActivity.this,
                    TrianingPlanDurationActivity.class);
            intent.putExtra("targetId", _targetId);
            intent.putExtra("userPlan", userPlan);
            startActivityForResult(intent, 50004);
        }

        /**
         * Opens the game selection screen; the edited plan returns as request code 50005 and
         * triggers a full refresh.
         */
        @OnClick(R.id.rllyControllGame)
        public void onClickrllyControllGame(View view) {
            if (userPlan == null)
                return;
            int kind = canEditSolution();
            if (kind != 0) {
                tip(kind);
                return;
            }
            // 训练游戏
            Intent intent = new Intent(_self, TrianingGameActivity.class);
            intent.putExtra("targetId", _targetId);
            intent.putExtra("userPlan", userPlan);
            startActivityForResult(intent, 50005);
        }

        /**
         * Attached to unlock buttons on locked games; after the permission check it opens the
         * duration screen with the game from the button's tag and the one-based weekday.
         */
        private View.OnClickListener _onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userPlan == null)
                    return;
                int kind = canEditSolution();
                if (kind != 0) {
                    tip(kind);
                    return;
                }
                AblityGame ag = (AblityGame) v.getTag();

                // 训练时长
                Intent intent = new Intent(_self,
                        TrianingPlanDurationActivity.class);
                intent.putExtra("userPlan", userPlan);
                intent.putExtra("ablityGame", ag);
                intent.putExtra("targetId", _targetId);
                intent.putExtra("week", currentIndex + 1);
                // Request code 10003 is handled together with 50005, so the page is rebuilt on
                // return.
                startActivityForResult(intent, 10003);

            }
        };

        /**
         * Shows the message for a refusal code; on confirm, codes 3 and 5 open the VIP upgrade
         * screen and the others only close the dialog.
         */
        private void tip(final int kind) {
            new UAlertDialog(_self).setMessage(tipStr[kind - 1])
                    .setOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (kind) {
                                case E_CHANGE_TRAININGPLAN:
                                    break;
                                case E_ADD_TRAININGPLAN:
                                    Intent intent = new Intent(_self,
                                            VIPUpgradeActivity.class);
                                    // The upgrade screen gets flag 2 only for code 3; code 5 opens
                                    // it without extras.
                                    intent.putExtra("flag", 2);
                                    startActivity(intent);
                                    break;
                                case E_EDIT_TRAININGPLAN:
                                    break;
                                case 4:
                                    break;
                                case 5:
                                    startActivity(new Intent(_self,
                                            VIPUpgradeActivity.class));
                                    break;
                            }
                        }
                    }).show();
        }

        /* 是否可以编辑方案 */
        private int canEditSolution() {
            // Checks run in a fixed order and the first one that fails decides the code: not admin
            // 1, self-training 2, account level 1 gives 3, system solution 4, status 1 gives 5,
            // otherwise 0. Example: an admin whose plan has self-training on gets 2 even if the
            // other checks would also fail.
            User user = authorizeService.getCurrentMenber();
            Account account = authorizeService.getAccount();
            if (user.getIsAdmin() != 1)
                return E_EDIT_TRAININGPLAN;
            if (userPlan.getConfig().getSelfTraining() == 1)
                return E_CHANGE_TRAININGPLAN;
            if (account.getLevel() == 1)
                return E_ADD_TRAININGPLAN;
            if (isSystemSolution())
                return 4; // 系统方案不能修改
            if (status == 1)
                return 5; // 家庭组vip过期，被禁用
            return E_NONE_TRAININGPLAN;
        }

        /* 是否能编辑方案 */
        private boolean isCanEditSolution() {
            // Decides only whether the edit arrows are shown; kind 2 always shows them, and unlike
            // canEditSolution this check ignores system solutions and rejects any status other
            // than 0.
            if (2 == _kind)
                return true;
            User user = authorizeService.getCurrentMenber();
            Account account = authorizeService.getAccount();
            if (user.getIsAdmin() != 1) {
                return false;
            }

            if (userPlan.getConfig().getSelfTraining() == 1) {
                return false;
            }

            if (account.getLevel() == 1) {
                return false;
            }

            if (status != 0)
                return false;

            return true;
        }

        /*
         * 是否是系统方案
         */
        private boolean isSystemSolution() {
            // Delegates to the plan itself.
            return userPlan.isSystemSolution();
        }

        /**
         * Rebuilds the whole page from userPlan; the caption always shows the default solution's
         * name, and the rest depends on whether self-training is on.
         */
        public void refresh() {
            textCaption.setText(userPlan
                    .getNameById(userPlan.getDefaultDetailId()));
            boolean self = userPlan.getConfig().getSelfTraining() == 1 ? true
                    : false;
            if (self) {
                setSelfTrainingData();
            } else {
                cbSelfTraining.setChecked(self);
                tvTrainingDuration.setText(userPlan.getConfig().getStartTime()
                        + "-" + userPlan.getConfig().getEndTime());
                // The returned member is not used here.
                authorizeService.getCurrentMenber();
                // The self-training row is shown only when kind is 1.
                if (_kind == 1) {
                    lllySelf.setVisibility(View.VISIBLE);
                } else {
                    lllySelf.setVisibility(View.GONE);
                }
                if (isCanEditSolution()) {
                    imTrainingDuration.setVisibility(View.VISIBLE);
                    imTrainingTime.setVisibility(View.VISIBLE);
                } else {
                    imTrainingDuration.setVisibility(View.GONE);
                    imTrainingTime.setVisibility(View.GONE);
                }

                // The icon list is rebuilt on each refresh so it holds only the current page's two
                // arrows.
                if(imViewList.size() != 0){
                    imViewList.clear();
                }
                imViewList.add(imTrainingDuration);
                tvTrainingTime.setText(userPlan.getConfig().getDuration()
                        + "分钟");
                imViewList.add(imTrainingTime);
                cbOtherTraining
                        .setChecked(userPlan.getConfig().getEnableMore() == 1
                                ? true
                                : false);
                LayoutInflater inflater = LayoutInflater.from(_self);
                if (lyTrainingGameList.getChildCount() != 0)
                    lyTrainingGameList.removeAllViews();
                // Games are listed in getAllGames order, shown only when their id appears in the
                // config's games list; an id listed twice in the config adds that game twice.
                for (int i = 0; i < userPlan.getAllGames().size(); i++) {
                    for (int j = 0; j < userPlan.getConfig().getGames().size(); j++) {
                        TrainingGame tg = userPlan.getAllGames().get(i);
                        Integer gameId = userPlan.getConfig().getGames().get(j);
                        // equals compares the Integer values, which is needed because == on boxed
                        // Integers compares references and can fail for ids outside the small
                        // cached range.
                        if (tg.getId().equals(gameId)) {
                            View view = inflater.inflate(
                                    R.layout.training_plan_game_item, null);
                            ImageView imGameIcon = (ImageView) view
                                    .findViewById(R.id.imGameIcon);
                            TextView tvGameName = (TextView) view
                                    .findViewById(R.id.tvGameName);
                            TrainingAbilityView lllyAblity = (TrainingAbilityView) view
                                    .findViewById(R.id.lllyAblity);
                            Button btnUnlock = (Button) view
                                    .findViewById(R.id.btnUnlock);
                            BitmapUtils bitmapUtils = new BitmapUtils(_self);
                            bitmapUtils.display(imGameIcon, tg.getIconUri());
                            tvGameName.setText(tg.getName());
                            AuthorizeService as = AuthorizeServiceImpl
                                    .getInstance(_self);
                            Account account = as.getAccount();
                            // Same lock rule as in setSelfTrainingData: account level below the
                            // game level shows the unlock button.
                            if (account.getLevel() < tg.getLevel()) {// 锁定
                                btnUnlock.setVisibility(View.VISIBLE);
                                btnUnlock.setOnClickListener(_onClickListener);
                            } else {
                                btnUnlock.setVisibility(View.GONE);
                            }
                            lllyAblity.clear();
                            for (int k = 0; k < tg.getAbId().size(); k++) {
                                TrainingAbility ta = tg.getAbId().get(k);
                                lllyAblity.addAbility(ta.getName());
                            }
                            lyTrainingGameList.addView(view);
                        }
                    }
                }
            }
        }

        /**
         * Sends the current config and default solution id to the server with a loading dialog;
         * nothing is sent when no plan is loaded.
         */
        private void savePlan() {
            if (userPlan == null)
                return;
            final LoadingDialog dialog = new LoadingDialog(_self);
            dialog.show();

            AuthorizeService as = AuthorizeServiceImpl.getInstance(_self);
            UserAuth userAuth = as.getUserAuth();
            TrainingRequest tr = new TrainingRequest(_self);
            // E_CHANGE_TRAININGPLAN (2) and 0 are passed as fixed arguments to updatePlan on every
            // save.
            tr.updatePlan(userAuth.getUserToken(), userAuth.getUserId(),
                    _targetId, E_CHANGE_TRAININGPLAN, 0,
                    userPlan.getDefaultDetailId(), userPlan.getConfig(),
                    new AsyncRequestCallback<BaseJson>() {
                        @Override
                        public void onSuccess(BaseJson result) {
                            dialog.dismiss();
                            Log.d("save success", "保存成功。");
                        }

                        @Override
                        public void onError(Integer code, String result) {
                            dialog.dismiss();
                            // A dialog on a finishing activity would fail to attach its window, so
                            // the error is shown only while the activity is still live.
                            if (!((Activity) _self).isFinishing()) {
                                new UAlertDialog(_self).setMessage(
                                        "保存失败:" + result).show();
                            }
                        }
                    });
        }
    }
}
