/*
 * Last step of making a training plan: a single-choice list of session lengths, with "30分钟"
 * preselected. Submission combines that choice with the extras from step two (targetId,
 * abilityList, startTime, endTime) into a Formulate. Without a planName the plan is sent through
 * formulate, and success opens PlanTrainingCompleteActivity. With a planName it goes through
 * addPlanV6, and the returned plan opens EditTrianingPlanActivity. duratinTime carries the chosen
 * label from the row clicks to submission.
 */
package com.fentera.androidapp.views.authorize;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.views.training.EditTrianingPlanActivity;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.training.Ability;
import com.fentera.api.json.training.Formulate;
import com.fentera.api.json.training.TrainingSolutionJson;
import com.fentera.api.request.NewTrainingRequest;
import com.fentera.common.helper.ClickHelper;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_plan_training_three)
public class PlanTrainingThreeActivity extends BaseActivity implements
        View.OnClickListener {

    @ViewInject(R.id.lllyTraingTime)
    private LinearLayout lllyTraingTime;

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Works in parallel with durationInt by index: the label at position i is sent as
     * durationInt[i] minutes, and "不限" is sent as 120.
     */
    private final String[] duration = new String[]{"20分钟", "30分钟",
            "60分钟", "不限"};
    private final int[] durationInt = new int[]{20, 30, 60, 120};
    /**
     * Holds the checkboxes in row order; onClick walks this list to keep exactly one box checked.
     */
    private List<CheckBox> imageViewList = new ArrayList<>();
    @ViewInject(R.id.btnNext)
    private Button btnNext;

    /**
     * Must equal the label that init() checks by default. Otherwise the submitted duration would
     * differ from what the screen shows before any tap.
     */
    private String duratinTime = "30分钟";
    private int targetId;
    private ArrayList<Ability> abilityList;
    private String startTime;
    private String endTime;
    private String planName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarHelper.initSystemBar(this);
        ViewUtils.inject(this);
        context = this;
        layoutInflater = LayoutInflater.from(context);
        targetId = getIntent().getIntExtra("targetId", -1);
        // Unchecked cast of the list sent by step two. getAbilityList needs it to be non-null at
        // submit time.
        abilityList = (ArrayList<Ability>) getIntent()
                .getSerializableExtra("abilityList");
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        planName = getIntent().getStringExtra("planName");
        init();
    }

    private void init() {
        // A planName marks the custom-plan path. It selects both the button label here and the
        // request branch in onClickbtnNext.
        if(planName == null) {
            btnNext.setText("下一步");
        }else {
            btnNext.setText("完成");
        }
        for (int i = 0; i < duration.length; i++) {
            View v = layoutInflater.inflate(R.layout.ablity_check_item, null);
            RelativeLayout rlllyAblity = (RelativeLayout) v
                    .findViewById(R.id.rlllyAblity);
            TextView tvAblityName = (TextView) v.findViewById(R.id.tvAblityName);
            CheckBox cbAbility = (CheckBox) v.findViewById(R.id.cbAbility);
            rlllyAblity.setOnClickListener(this);
            tvAblityName.setText(duration[i]);
            // The row's tag is the label text itself; onClick copies it into duratinTime.
            rlllyAblity.setTag(duration[i]);
            // Both the box and its row route to onClick. A tap on an already checked box first
            // unchecks it, then onClick checks it again, so one option always stays selected.
            cbAbility.setOnClickListener(this);
            imageViewList.add(cbAbility);
            cbAbility.setChecked(false);
            if (duration[i].equals("30分钟")) {
                cbAbility.setChecked(true);
            }
            lllyTraingTime.addView(v);
        }
    }

    @Override
    public void onClick(View v) {
        if (CheckBox.class.isInstance(v)) {
            // A tapped checkbox is replaced by its parent, taken to be the row that carries the
            // label tag and contains the box.
            v = (View) v.getParent();
        }
        duratinTime = (String) v.getTag();
        CheckBox cbCheck = (CheckBox) v.findViewById(R.id.cbAbility);
        cbCheck.setChecked(true);
        // Unchecks every other box, giving radio-button behaviour without a RadioGroup.
        for (int i = 0; i < imageViewList.size(); i++) {
            if (!cbCheck.equals(imageViewList.get(i))) {
                if (imageViewList.get(i).isChecked()) {
                    imageViewList.get(i).setChecked(false);
                }
            }
        }
    }

    @OnClick(R.id.btnNext)
    public void onClickbtnNext(View v) {
        if (!ClickHelper.isFastClick()) {

            NewTrainingRequest newTrainingRequest = new NewTrainingRequest(
                    context);

            UserAuth userAuth = AuthorizeServiceImpl.getInstance(context)
                    .getSigninAuth();

            // 新版提交训练策略对像
            Formulate formulate = new Formulate();

            formulate.setClient(31);
            formulate.setEndTime(endTime);
            formulate.setStartTime(startTime);
            formulate.setTargetId(targetId);
            // Converts the selected label to minutes. For example, "60分钟" becomes 60.
            formulate.setDuration(getDuration(duratinTime));
            formulate.setAbilityList(getAbilityList());
            // A null planName means the registration flow, so the plan is sent with formulate.
            if (planName == null) {
                newTrainingRequest.formulate(userAuth.getUserToken(),
                        userAuth.getUserId(), formulate,
                        new AsyncRequestCallback<BaseJson>() {

                            @Override
                            public void onSuccess(BaseJson obj) {
                                Intent intent = new Intent(context,
                                        PlanTrainingCompleteActivity.class);
                                startActivity(intent);
                                // Finishes only on success; on error the alert shows and the user
                                // can submit again from this screen.
                                finish();
                            }

                            @Override
                            public void onError(Integer code, String message) {
                                new UAlertDialog(context).setMessage(message)
                                        .show();
                            }
                        });
            } else {
                //自定义计划部分
                formulate.setName(planName);
                newTrainingRequest.addPlanV6(userAuth.getUserToken(),userAuth.getUserId(),formulate, new AsyncRequestCallback<TrainingSolutionJson>() {

                    @Override
                    public void onSuccess(TrainingSolutionJson obj) {
                        Intent intent = new Intent(context,
                                EditTrianingPlanActivity.class);
                        intent.putExtra("newPlan", obj.getResult());
                        // CLEAR_TOP with SINGLE_TOP means an EditTrianingPlanActivity already in
                        // the task has the screens above it closed, including this one and the
                        // earlier steps. That existing instance then receives the new plan instead
                        // of a second copy being created.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                    @Override
                    public void onError(Integer code, String result) {
                        new UAlertDialog(context).setMessage(result)
                                .show();
                    }
                });
            }
        }
    }

    /**
     * Linear search for the label's index. For example, "30分钟" stops at i = 1 and returns
     * durationInt[1] = 30. An unknown label leaves index 0, giving 20.
     */
    private int getDuration(String duratinTime) {
        int duration = 0;
        for (int i = 0; i < this.duration.length; i++) {
            if (duratinTime.equals(this.duration[i])) {
                duration = i;
                break;
            }
        }
        return durationInt[duration];
    }

    /**
     * Sends only ability ids, in the order chosen on step one.
     */
    private List<Integer> getAbilityList() {
        List<Integer> abilityIds = new ArrayList<Integer>();
        for (int i = 0; i < abilityList.size(); i++) {
            abilityIds.add(abilityList.get(i).getId());
        }
        return abilityIds;
    }

}
