/*
 * Shows the answer-sheet screen by inflating its layout, with no further logic of its own.
 */
package com.fentera.androidapp.views.test;

import android.os.Bundle;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;

/**
 * 答题卡
 *
 */
public class AnswerSheetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_sheet);
    }
}
