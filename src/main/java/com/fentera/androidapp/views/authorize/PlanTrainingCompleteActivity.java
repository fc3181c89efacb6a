/*
 * Last screen of the plan setup flow; it shows a fixed hint about changing settings later.
 * Starting training either hands sign-in to CompleteInfoHelper, when that helper already holds a
 * user, or opens HomeActivity and clears the pending registration data. The other button goes back
 * to adding another child.
 */
package com.fentera.androidapp.views.authorize;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.common.helper.CompleteInfoHelper;
import com.fentera.common.helper.RegisterHelper;
import com.fentera.common.helper.SystemBarHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_plan_training_complete)
public class PlanTrainingCompleteActivity extends BaseActivity {
    private final String tips = "可以在\"我的\"里面进行修改设置";
    @ViewInject(R.id.tvTips)
    private TextView tvTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarHelper.initSystemBar(this);
        ViewUtils.inject(this);
        tvTips.setText(tips);
    }

    // 立即开始训练
    @OnClick(R.id.btnStartTraning)
    public void onClickbtnStartTraning(View v) {
        CompleteInfoHelper completeInfoHelper = CompleteInfoHelper
                .getInstace(this);
        // A stored user means the helper's signin is used with this activity. Without one, the app
        // goes straight to the home screen.
        if (completeInfoHelper.getUser() != null) {
            completeInfoHelper.signin(this);
        } else {
            redirectTo(HomeActivity.class);
            finish();
            // 清除注册信息
            RegisterHelper.getInstace().clear();
        }

    }

    // 继续增加宝贝
    @OnClick(R.id.rllyContinueAdd)
    public void onClickrllyContinueAdd(View v) {
        Intent intent = new Intent(this,
                AddChildrenActivity.class);
        startActivity(intent);
        // Finishing keeps this completion screen out of the back stack under the add-children
        // screen.
        finish();
    }
}
