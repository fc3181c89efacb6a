/*
 * Lets the user choose the time window of one training solution from four preset radio buttons or
 * a separate custom screen, then saves the change. onCreate reads the serialized plan from the
 * intent and picks the solution by id, then bind wires the buttons and bindTime checks the button
 * whose label matches the solution's display time. Checking a preset rewrites the solution's start
 * and end times and calls saveSolution. A type 2 solution is sent through an update request; any
 * other type opens a naming dialog that adds a new plan and reloads it. The working userPlan and
 * solution are shared by all these callbacks and are handed back to the caller on back press.
 */
package com.fentera.androidapp.views.training;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.widget.LoadingDialog;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.IntegerJson;
import com.fentera.api.json.training.TrainingSolution;
import com.fentera.api.json.training.UserPlanJson;
import com.fentera.api.json.training.UserPlanResult;
import com.fentera.api.request.NewTrainingRequest;
import com.fentera.api.request.TrainingRequest;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.service.PlanService;
import com.fentera.service.PlanServiceImpl;

public class TrainingPlanTimeActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private RadioButton rbTimeAllDay, rbTimeMorning, rbTimeAfternoon, rbTimeNight;
    private TextView tvUDefineTime;

    private UserPlanResult userPlan;
    private TrainingSolution solution;
    private String _starTime;
    private String _endTime;
    private int _targetId;
    private Dialog _addDialog;
    private Context _self;
    private int week;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SystemBarHelper.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_plan_time);

        userPlan = (UserPlanResult) getIntent().getSerializableExtra("userPlan");
        // A missing "solutionId" extra defaults to 0, and missing "targetId" and "week" extras
        // default to -1.
        solution = userPlan.getSolutionById(getIntent().getIntExtra("solutionId", 0));
        _targetId = getIntent().getIntExtra("targetId", -1);
        week = getIntent().getIntExtra("week", -1);// 计划星期几
        _starTime = userPlan.getPlan().getDetail().getConfig().getStartTime();
        _endTime = userPlan.getPlan().getDetail().getConfig().getEndTime();
        _self = this;
        init();
        bind();
    }

    private void init() {
        rbTimeAllDay = (RadioButton) findViewById(R.id.rbTimeAllDay);
        rbTimeMorning = (RadioButton) findViewById(R.id.rbTimeMorning);
        rbTimeAfternoon = (RadioButton) findViewById(R.id.rbTimeAfternoon);
        rbTimeNight = (RadioButton) findViewById(R.id.rbTimeNight);
        tvUDefineTime = (TextView) findViewById(R.id.tvUDefineTime);
    }

    public void onUDefineClick(View view) {
        Intent i = new Intent(this, TrainingPlanTimeUDefineActivity.class);
        i.putExtra("userPlan", userPlan);
        i.putExtra("solutionId", solution.getId());
        i.putExtra("week", week);
        i.putExtra("targetId", _targetId);
        // Request code 0 is the one onActivityResult checks to pick up the custom time.
        startActivityForResult(i, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // The returned plan is a new object, so the solution is looked up again by its id to
            // point into that plan.
            userPlan = (UserPlanResult) data.getSerializableExtra("userPlan");
            solution = userPlan.getSolutionById(solution.getId());
            // bind re-registers the listeners and refreshes the checked button and label from the
            // returned times.
            bind();
        }
    }

    private void bind() {
        // The listeners are attached before bindTime, so the setChecked(true) calls in bindTime
        // reach onCheckedChanged.
        rbTimeAllDay.setOnCheckedChangeListener(this);
        rbTimeMorning.setOnCheckedChangeListener(this);
        rbTimeAfternoon.setOnCheckedChangeListener(this);
        rbTimeNight.setOnCheckedChangeListener(this);
        bindTime();
    }

    private void bindTime() {
        PlanService service = new PlanServiceImpl(this);
        // The display text is compared with the four preset label strings; a match checks that
        // button, and any other text leaves all four unchecked while the label still shows it.
        String displayText = service.getDisplayTime(solution.getConfig().getStartTime(), solution.getConfig().getEndTime());

        // Each button is cleared first, so at most one ends up checked by this method. The
        // clearing calls reach the listener with isChecked false and are ignored.
        rbTimeAllDay.setChecked(false);
        if (displayText.equals(getString(R.string.str_all_day))) {
            rbTimeAllDay.setChecked(true);
        }
        rbTimeMorning.setChecked(false);
        if (displayText.equals(getString(R.string.str_morning))) {
            rbTimeMorning.setChecked(true);
        }
        rbTimeAfternoon.setChecked(false);
        if (displayText.equals(getString(R.string.str_afternoon))) {
            rbTimeAfternoon.setChecked(true);
        }
        rbTimeNight.setChecked(false);
        if (displayText.equals(getString(R.string.str_night))) {
            rbTimeNight.setChecked(true);
        }
        tvUDefineTime.setText(displayText);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking is ignored, so only the newly selected button drives a change.
        if (isChecked == false) return;

        String startTime = solution.getConfig().getStartTime();
        String endTime = solution.getConfig().getEndTime();

        // Presets: all day 00:00–23:59, morning 09:00–12:00, afternoon 14:00–17:00, night
        // 20:00–22:00. Any other id keeps the current times, so nothing is saved.
        switch (buttonView.getId()) {
            case R.id.rbTimeAllDay:
                startTime = "00:00";
                endTime = "23:59";
                break;
            case R.id.rbTimeMorning:
                startTime = "09:00";
                endTime = "12:00";
                break;
            case R.id.rbTimeAfternoon:
                startTime = "14:00";
                endTime = "17:00";
                break;
            case R.id.rbTimeNight:
                startTime = "20:00";
                endTime = "22:00";
                break;
        }

        // A save happens only when a time really changes. For example, when bindTime re-checks the
        // morning button for a solution already set to 09:00–12:00, both strings are equal and
        // nothing is saved again.
        if (!startTime.equals(solution.getConfig().getStartTime()) || !endTime.equals(solution.getConfig().getEndTime())) {
            solution.getConfig().setStartTime(startTime);
            solution.getConfig().setEndTime(endTime);
            // When the edited solution is the plan's current detail, the detail is replaced so the
            // plan returned in onBackPressed carries the new times.
            if (solution.getId() == userPlan.getPlan().getDetail().getId()) {
                userPlan.getPlan().setDetail(solution);
            }
            saveSolution();
            // Runs right after saveSolution starts its request or dialog, so the buttons reflect
            // the new times before the server answers.
            bindTime();
        }

    }

    @Override
    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The caller receives the possibly updated plan and the id of the solution now being
        // edited.
        intent.putExtra("userPlan", userPlan);
        intent.putExtra("solutionId", solution.getId());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void saveSolution() {
        if (userPlan != null) {
            // Type 2 solutions are updated in place, passing the target, the week and the value 2.
            // Any other type is saved as a new plan through the naming dialog.
            if (solution.getType() != 2) {
                addPlan();
            } else {
                final LoadingDialog dialog = new LoadingDialog(this);
                dialog.show();
                UserAuth userAuth = AuthorizeServiceImpl.getInstance(this).getUserAuth();
                // Only the loading dialog reacts to the result; on failure an alert shows the
                // server message, and the in-memory times keep the new values.
                new TrainingRequest(this).updatePlan(userAuth.getUserToken(), userAuth.getUserId(), _targetId, week, 2, solution, new AsyncRequestCallback<BaseJson>() {

                    @Override
                    public void onSuccess(BaseJson result) {
                        dialog.dismiss();
                        Log.d("save plan", "success!");
                    }

                    @Override
                    public void onError(Integer code, String result) {
                        dialog.dismiss();
                        new UAlertDialog(_self).setMessage("保存失败:" + result).show();
                    }
                });
            }
        }
    }

    private void addPlan() {
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.edittext_dialog_style, null);
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
        TextView tvDes = (TextView) dialogView.findViewById(R.id.tvDes);
        final EditText editInfo = (EditText) dialogView.findViewById(R.id.editInfo);
        Button btnSure = (Button) dialogView.findViewById(R.id.btnSure);
        Button btnCacel = (Button) dialogView.findViewById(R.id.btnCacel);
        tvTitle.setText("当前方案为系统方案，是否新增？");
        tvDes.setText("请输入方案名");
        editInfo.setHint("方案名");
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _addDialog.dismiss();
                // The name is trimmed, so input made only of spaces counts as empty and is
                // rejected with an alert.
                String planName = editInfo.getText().toString().trim();
                if (planName != null && !planName.equals("")) {
                    final LoadingDialog dialog = new LoadingDialog(_self);
                    dialog.show();
                    final NewTrainingRequest request = new NewTrainingRequest(_self);
                    final UserAuth auth = AuthorizeServiceImpl.getInstance(_self).getSigninAuth();
                    // The name is written onto the current solution object before it is sent as
                    // the new plan.
                    solution.setName(planName);
                    request.addPlan(auth.getUserToken(), auth.getUserId(), _targetId, solution, new AsyncRequestCallback<IntegerJson>() {
                        @Override
                        public void onSuccess(IntegerJson added) {
                            // After the add succeeds, the user's plan is fetched again with the
                            // value 3, so the screen works on the server's copy that includes the
                            // new plan.
                            request.getPlan(auth.getUserToken(), auth.getUserId(), userPlan.getPlan().getUserId(), 3, new AsyncRequestCallback<UserPlanJson>() {

                                @Override
                                public void onSuccess(UserPlanJson result) {
                                    dialog.dismiss();
                                    userPlan = result.getResult();
                                    // Binds the new plan, whose id the add returned.
                                    solution = userPlan.getSolutionById(added.getResult());
                                    bind();
                                }

                                @Override
                                public void onError(Integer code, String result1) {
                                    dialog.dismiss();
                                    new UAlertDialog(_self).setMessage("添加错误:" + result1).show();
                                }
                            });
                        }

                        @Override
                        public void onError(Integer code, String result) {
                            dialog.dismiss();
                            new UAlertDialog(_self).setMessage("添加错误:" + result).show();
                            // A failed add closes the screen without setResult, so the caller gets
                            // RESULT_CANCELED and no updated plan.
                            finish();
                        }
                    });
                } else {
                    new UAlertDialog(_self).setMessage("方案名不能为空").show();
                }
            }
        });
        btnCacel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _addDialog.dismiss();
                // Cancelling also closes the screen without setting a result, discarding the time
                // change for the caller.
                finish();
            }
        });
        _addDialog = new Dialog(this, R.style.TransparentDialog);
        // The content view fills the dialog window, whose transparent style is applied when the
        // dialog is created.
        _addDialog.setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Window dialogWindow = _addDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.admian_dialog_animstyle); // 添加动画
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.gravity = Gravity.CENTER;// 设置显示在中间
        _addDialog.onWindowAttributesChanged(lp);
        _addDialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
        // A cancel from a touch outside the dialog or from the back key also finishes the
        // activity. The buttons call dismiss, which does not trigger this listener.
        _addDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                finish();
            }
        });
        _addDialog.show();
    }
}
