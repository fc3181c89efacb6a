/*
 * Loads the signed-in user's program list and shows one inflated item per program in a vertical
 * container. onCreate caches the inflater, container and activity reference, then calls
 * getProgramData. That method starts an asynchronous request, and its success callback builds the
 * items. Each item stores its Program in the view tag, and one shared click listener reads the tag
 * back to open EvaluationCenterActivity for the tapped program.
 */
package com.fentera.androidapp.views.test;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.evaluation.Program;
import com.fentera.api.json.evaluation.ProgramJson;
import com.fentera.api.request.SolutionRequest;
import com.fentera.common.util.CommonUtils;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;

import java.util.List;

/**
 * 综合测试
 *
 */
public class ComprehensiveTestActivity extends BaseActivity {

    private final String PROGRAM_REQUEST = "program_request";

    private ProgressDialog _dialog;
    private LayoutInflater _inflater;
    /**
     * Kept so the anonymous click listener can use the activity as a Context, since `this` inside
     * the listener refers to the listener itself.
     */
    private Context _self;
    private LinearLayout _container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _self = this;
        _inflater = LayoutInflater.from(this);
        setContentView(R.layout.activity_comprehensive_test);
        _container = (LinearLayout) findViewById(R.id.program_container);
        // Runs only once per activity creation, so items are added a single time; calling it again
        // would append a second copy of every item.
        getProgramData();
    }

    /**
     * 获取综合测评列表
     */
    private void getProgramData() {
        // With no network the screen shows an alert and sends no request, so the container stays
        // empty.
        if (!CommonUtils.isNetWorkConnected(this)) {
            new UAlertDialog(this).setMessage("当前无网络,请稍后再试").show();
            return;
        }
        // The progress dialog is dismissed in both callbacks, so it closes whether the request
        // succeeds or fails.
        _dialog = new ProgressDialog(this);
        _dialog.setMessage("数据加载中...");
        _dialog.show();
        UserAuth auth = AuthorizeServiceImpl.getInstance(this).getUserAuth();
        // The numeric user id is turned into a String by concatenating it with an empty string.
        SolutionRequest.getInstance(this).getProgram(PROGRAM_REQUEST, auth.getUserToken(), auth.getUserId() + "", new AsyncRequestCallback<ProgramJson>() {

            @Override
            public void onSuccess(final ProgramJson programJson) {
                _dialog.dismiss();
                List<Program> result = programJson.getResult();
                for (int i = 0; i < result.size(); i++) {
                    Program v = result.get(i);
                    // Inflated without a parent view; addView attaches it to the container at the
                    // end of each pass.
                    View animaItemView = _inflater.inflate(R.layout.test_program_item, null);
                    TextView desc = (TextView) animaItemView.findViewById(R.id.description);
                    ImageView imagebg = (ImageView) animaItemView.findViewById(R.id.imageBg);
                    // Level 3 programs get the test_2 background, and every other level falls back
                    // to test_1.
                    if (v.getLevel() == 3) {
                        imagebg.setImageDrawable(getResources().getDrawable(R.drawable.test_2));
                    } else {
                        imagebg.setImageDrawable(getResources().getDrawable(R.drawable.test_1));
                    }
                    // The tag carries the Program so the single shared listener can tell which
                    // item was tapped.
                    animaItemView.setTag(v);
                    animaItemView.setOnClickListener(_onClickListener);
                    desc.setText(v.getName());
                    _container.addView(animaItemView);
                }
            }

            @Override
            public void onError(Integer code, String result) {
                _dialog.dismiss();
            }
        });
    }

    /**
     * One listener instance serves every item, and the clicked view's tag selects the program.
     */
    View.OnClickListener _onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Program p = (Program) v.getTag();
            Intent intent = new Intent(_self, EvaluationCenterActivity.class);
            intent.putExtra("program", p);
            startActivity(intent);
        }
    };

}
