/*
 * Intro screen shown before an evaluation test. It displays the examination's task name, the
 * paper's HTML description and a fixed general description, then starts EvaluationCenterActivity
 * with the same two extras. Whatever result that screen returns is passed straight back to this
 * screen's caller, and this screen then closes.
 */
package com.fentera.androidapp.views.test;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.api.json.evaluation.SolutionValue;
import com.fentera.api.json.test.TestExamination;
import com.fentera.common.helper.SystemBarHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class EvaluationPaperActivity extends BaseActivity {

    private SolutionValue solution;
    private TestExamination examination;

    @ViewInject(R.id.txtNormalDesc)
    private TextView txtNormalDesc;

    @ViewInject(R.id.txtPaperDesc)
    private TextView txtPaperDesc;

    @ViewInject(R.id.txtCaption)
    private TextView txtCaption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atx_evaluation_paper);
        SystemBarHelper.initSystemBar(this);
        ViewUtils.inject(this);
        solution = (SolutionValue) getIntent().getSerializableExtra("program");
        examination = (TestExamination) getIntent().getSerializableExtra("examination");
        // The SolutionValue in "program" and the TestExamination in "examination" must both be
        // present, because both are dereferenced right away.
        String desc = solution.getExamination().getDescription();
        txtCaption.setText(examination.getTaskName());
        // A null description becomes an empty string so Html.fromHtml gets text. An empty or null
        // description then hides the paper description view.
        txtPaperDesc.setText(Html.fromHtml(desc == null ? "" : desc));
        txtNormalDesc.setText(Html.fromHtml(getString(R.string.str_evaluation_normal_desc)));
        if (desc == null || desc.equals(""))
            txtPaperDesc.setVisibility(View.GONE);
    }

    @OnClick(R.id.btnStartTest)
    protected void onStartClick(View v) {
        Intent intent = new Intent(this, EvaluationCenterActivity.class);
        intent.putExtra("program", solution);
        intent.putExtra("examination", examination);
        // Request code 10001 is not checked when the result comes back; any returning result is
        // forwarded.
        startActivityForResult(intent, 10001);
    }

    @OnClick(R.id.txtBack)
    protected void onBackClick(View v) {
        super.onBack(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The child's result code and data pass through unchanged, so the caller sees the
        // evaluation outcome directly.
        setResult(resultCode, data);
        finish();
    }
}
