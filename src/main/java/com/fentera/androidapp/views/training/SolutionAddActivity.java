/*
 * Asks for a name for a new training solution and, when it is not blank after trimming, opens
 * PlanTrainingOneActivity with that name and the target user id. The id arrives as the "userId"
 * extra, 0 when absent. onSuccessBack fetches the refreshed plan and finishes with it and the new
 * solution id as RESULT_OK, the same extras EditTrianingPlanActivity reads for its add request.
 */
package com.fentera.androidapp.views.training;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.authorize.PlanTrainingOneActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.training.TrainingSolution;
import com.fentera.api.json.training.UserPlanJson;
import com.fentera.api.request.NewTrainingRequest;
import com.fentera.common.helper.ClickHelper;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.common.util.DateUtils;
import com.fentera.common.util.StringUtils;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SolutionAddActivity extends BaseActivity {
    private Context context;
    private AuthorizeService authorizeService;
    private TrainingSolution solution;

    @ViewInject(R.id.edtSolutionName)
    private EditText edtSolutionName;

    private Integer  userId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SystemBarHelper.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atx_training_solution_add);
        ViewUtils.inject(this);
        context = this;
        userId = getIntent().getIntExtra("userId", 0);
        solution = (TrainingSolution)getIntent().getSerializableExtra("solution");
        authorizeService = AuthorizeServiceImpl.getInstance(this);

    }

    @OnClick(R.id.tvNext)
    public void onNextStepClick(View view){
        // Fast clicks are skipped; an empty or spaces-only name shows an alert and opens nothing.
        if(!ClickHelper.isFastClick()){
            String planName = this.edtSolutionName.getText().toString().trim();
            if(StringUtils.isNullOrEmpty(planName)) {
                new UAlertDialog(this).setMessage("请输入有效的方案名！").show();
            } else {
                Intent intent = new Intent(this, PlanTrainingOneActivity.class);
                intent.putExtra("targetId", this.userId);
                intent.putExtra("planName", planName);
                // Started without a result request, so this screen stays on the stack under the
                // next step.
                startActivity(intent);
            }
        }
    }

    /**
     * Fetches the plan for the day after DateUtils.getTodayInt() and dismisses the given progress
     * dialog in either callback. On success the solution id and plan are set as the RESULT_OK data
     * before finishing. On error the alert is shown and the screen finishes without a result, so
     * the caller receives RESULT_CANCELED.
     */
    private void onSuccessBack(final NewTrainingRequest request, final Integer solutionId, final ProgressDialog dialog) {
        /**
         * 执行完创建方案操作后更新方案列表
         */
        UserAuth userAuth = authorizeService.getUserAuth();
        request.getPlan(userAuth.getUserToken(), userAuth.getUserId(), this.userId, DateUtils.getTodayInt() + 1,
                new AsyncRequestCallback<UserPlanJson>() {
                    @Override
                    public void onSuccess(UserPlanJson result) {
                        dialog.dismiss();
                        Intent data = new Intent();
                        data.putExtra("solutionId", solutionId);
                        data.putExtra("userPlan", result.getResult());
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }

                    @Override
                    public void onError(Integer i, String s) {
                        dialog.dismiss();
                        new UAlertDialog(context).setMessage(s).show();
                        finish();
                    }
                });
    }

}
