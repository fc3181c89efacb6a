/*
 * Picks a daily training window as a start time and an end time, in two modes set by the "flag"
 * extra. With flag 0 it is step two of making a new plan: it starts at 16:00–21:00, and Next
 * forwards the times with targetId, abilityList and planName to PlanTrainingThreeActivity. In edit
 * mode it loads the times from a passed UserPlanResult, saves changes with
 * TrainingRequest.updatePlan, and returns the plan as a RESULT_OK result. startTime and endTime
 * are shared by the time dialogs, the back handling and submission.
 */
package com.fentera.androidapp.views.authorize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.dialogs.TimeDialog;
import com.fentera.androidapp.views.dialogs.TipsDialog;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.widget.BrandTextView;
import com.fentera.androidapp.widget.LoadingDialog;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.training.Ability;
import com.fentera.api.json.training.UserPlanResult;
import com.fentera.api.request.TrainingRequest;
import com.fentera.common.helper.ClickHelper;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

@ContentView(R.layout.activity_plan_training_two)
public class PlanTrainingTwoActivity extends BaseActivity {
    @ViewInject(R.id.rllyDes)
    private LinearLayout rllyDes;
    @ViewInject(R.id.rllySave)
    private RelativeLayout rllySave;
    @ViewInject(R.id.tvCaption)
    private BrandTextView tvCaption;
    @ViewInject(R.id.tvStartTime)
    private TextView tvStartTime;
    @ViewInject(R.id.tvEndTime)
    private TextView tvEndTime;
    @ViewInject(R.id.btnNext)
    private Button btnNext;
    /**
     * 0 means a new plan and 1 an existing one. onCreate sets up edit mode for any non-zero value,
     * while the save and back handlers test for 1.
     */
    private int flag;// 区分计划是否存在
    private UserPlanResult userPlan;
    /**
     * Holds a snapshot of the times at load. onError in saveSolution writes these back into the
     * config when the update fails.
     */
    private String savedStartTime;
    private String savedEndTime;
    /**
     * Holds the working selection. In edit mode it is compared against the config to decide
     * whether anything changed.
     */
    private String startTime = "16:00";
    private String endTime = "21:00";
    private int targetId;
    private ArrayList<Ability> abilityList;
    private String planName;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarHelper.initSystemBar(this);
        ViewUtils.inject(this);
        context = this;
        flag = getIntent().getIntExtra("flag", 0);// 0为新计划,1为已有计划
        targetId = getIntent().getIntExtra("targetId", -1);
        planName = getIntent().getStringExtra("planName");
        if (flag == 0) {
            abilityList = (ArrayList<Ability>) getIntent()
                    .getSerializableExtra("abilityList");
            rllyDes.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);
            rllySave.setVisibility(View.GONE);
            tvCaption.setText("制定计划");
            startTime = "16:00";
            endTime = "21:00";
        } else {
            // Edit mode requires this extra. Every later path dereferences userPlan.getConfig()
            // without a null check.
            userPlan = (UserPlanResult) getIntent().getSerializableExtra("userPlan");
            tvCaption.setText("时段选择");
            rllyDes.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
            rllySave.setVisibility(View.VISIBLE);
            startTime = userPlan.getConfig().getStartTime();
            endTime = userPlan.getConfig().getEndTime();
            savedStartTime = startTime;
            savedEndTime = endTime;
        }

        // The prefixes "从" and "至" are UI labels only; the fields hold the bare time strings.
        tvStartTime.setText("从" + startTime);
        tvEndTime.setText("至" + endTime);

    }

    @OnClick(R.id.rllySave)
    public void onClickrllySave(View v) {
        if (flag == 1) {
            // With the times unchanged, the plan is returned without a request. Otherwise the new
            // times are written into the config first, so updatePlan sends them.
            if (userPlan.getConfig().getStartTime().equals(startTime)
                    && userPlan.getConfig().getEndTime().equals(endTime)) {
                back();
            } else {
                userPlan.getConfig().setStartTime(startTime);
                userPlan.getConfig().setEndTime(endTime);
                saveSolution();
            }
        }
    }

    /**
     * 返回
     *
     * @param v
     */
    @Override
    public void onBack(View v) {
        // The toolbar back button goes through the same unsaved-changes check as the hardware back
        // key.
        canBack();
    }

    /**
     * In edit mode, changed times bring up a save prompt. Confirming saves and returns only after
     * success. Cancelling returns the plan right away, and since the config is written only when
     * saving, it still holds the original times.
     */
    private void canBack() {
        if (flag == 1) {
            if (userPlan.getConfig().getStartTime().equals(startTime)
                    && userPlan.getConfig().getEndTime().equals(endTime)) {
                back();
            } else {
                TipsDialog dialog = new TipsDialog(this, "是否保存？",
                        new TipsDialog.OnButtnClickListener() {

                            @Override
                            public void onClickSure() {
                                userPlan.getConfig().setStartTime(startTime);
                                userPlan.getConfig().setEndTime(endTime);
                                saveSolution();
                            }

                            @Override
                            public void onClickCancel() {
                                back();
                            }
                        });
                dialog.show();
            }
        } else {
            // New-plan mode simply closes with no result.
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled, not key repeats. Returning true stops the default
        // back behaviour from finishing the activity before canBack decides.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            canBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The plan is returned to the caller under "userPlan". Only edit-mode paths reach this, where
     * userPlan is set.
     */
    private void back() {
        Intent intent = new Intent();
        intent.putExtra("userPlan", userPlan);
        this.setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @OnClick(R.id.rllyStartTime)
    public void onClickrllyStartTime(View v) {
        // The dialog opens at the current start time; its callback updates both the label and the
        // field used for saving and forwarding.
        TimeDialog dialog = new TimeDialog(this, new TimeDialog.OnClickSure() {

            @Override
            public void onClick(String startTime) {
                tvStartTime.setText("从" + startTime);
                PlanTrainingTwoActivity.this.startTime = startTime;
            }
        }, startTime);

        dialog.show();
    }

    @OnClick(R.id.rllyEndTime)
    public void onClickrllyEndTime(View v) {
        // Same pattern as the start time, working on endTime.
        TimeDialog dialog = new TimeDialog(this, new TimeDialog.OnClickSure() {

            @Override
            public void onClick(String endTime) {
                tvEndTime.setText("至" + endTime);
                PlanTrainingTwoActivity.this.endTime = endTime;
            }
        }, endTime);
        dialog.show();

    }

    @OnClick(R.id.btnNext)
    public void onClickbtnNext(View v) {
        if (!ClickHelper.isFastClick()) {
            // Blocks only when both times are empty; a single empty time passes through.
            if (startTime.equals("") && endTime.equals("")) {
                new UAlertDialog(this).setMessage("请选择一个时间段").show();
            } else {
                Intent intent = new Intent(context,
                        PlanTrainingThreeActivity.class);
                intent.putExtra("targetId", targetId);
                intent.putExtra("abilityList", abilityList);
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                intent.putExtra("planName", planName);
                startActivity(intent);
            }
        }

    }

    // 保存计划
    private void saveSolution() {

        // Nothing is sent when there is no plan, so the loading dialog never appears.
        if (userPlan != null) {
            final LoadingDialog dialog = new LoadingDialog(this);
            dialog.show();
            UserAuth userAuth = AuthorizeServiceImpl.getInstance(this)
                    .getUserAuth();
            TrainingRequest trainingRequest = new TrainingRequest(this);
            // The config passed here already holds the new times written by the caller.
            trainingRequest.updatePlan(userAuth.getUserToken(),
                    userAuth.getUserId(), targetId, 2, 0,
                    userPlan.getDefaultDetailId(), userPlan.getConfig(),
                    new AsyncRequestCallback<BaseJson>() {

                        @Override
                        public void onSuccess(BaseJson result) {
                            dialog.dismiss();
                            Log.d("save plan", "success!");
                            // Returns the updated plan to the caller only after the server accepts
                            // it.
                            back();
                        }

                        @Override
                        public void onError(Integer code, String result) {
                            dialog.dismiss();
                            // Rolls the config back to the loaded times so it matches the server
                            // again. The startTime and endTime fields keep the user's choice, so a
                            // later back press offers to save once more.
                            userPlan.getConfig().setStartTime(savedStartTime);
                            userPlan.getConfig().setEndTime(savedEndTime);
                            new UAlertDialog(context).setMessage(
                                    "保存失败:" + result).show();
                        }
                    });
        }

    }
}
