/*
 * firstCode holds the state between the two drawings. Each finished drawing from
 * GestureContentView arrives in onInput, which first stores and then compares it, and done runs
 * only after a matching second drawing. The reset link clears firstCode so the next drawing counts
 * as a first one again. done either returns the code at once or, for type 4, saves it through
 * CompleteInfoHelper before moving on.
 */
package com.fentera.androidapp.views.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.authorize.AddChildrenActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.api.json.BaseJson;
import com.fentera.common.helper.CompleteInfoHelper;
import com.fentera.common.util.ApiUtils;
import com.fentera.po.User;
import com.wujay.fund.widget.GestureContentView;
import com.wujay.fund.widget.GestureDrawline;

/**
 * 设置手势密码: the new gesture is drawn twice (at least four points, the same both times). Started for a
 * result it returns the code as "gestureCode"; started with type 4 and a "user" it saves the gesture as that
 * user's and goes on with completing the account (adding a child, or signing in).
 */
public class GestureEditActivity extends BaseActivity {
	private static final int MIN_POINTS = 4;
	private TextView tvTip;
	private GestureContentView gestureContentView;
	private String firstCode;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_edit);
		context = this;
		tvTip = (TextView) findViewById(R.id.text_tip);
		findViewById(R.id.tvReset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Throws away the first drawing so the user can start over.
				firstCode = null;
				tvTip.setText(R.string.str_gesture_draw);
			}
		});
		gestureContentView = new GestureContentView(this, false, "", new GestureDrawline.GestureCallBack() {
			@Override
			public void onGestureCodeInput(String inputCode) {
				onInput(inputCode);
			}

			@Override
			public void checkedSuccess() {
			}

			@Override
			public void checkedFail() {
			}
		});
		gestureContentView.setParentView((FrameLayout) findViewById(R.id.gesture_container));
	}

	private void onInput(String inputCode) {
		// The drawn line is cleared after every input, whether it is accepted or refused.
		gestureContentView.clearDrawlineState(0L);
		if (firstCode == null) {
			// Only a first drawing is checked for length. A three-point code is refused and
			// firstCode stays null, so the next attempt is again a first drawing.
			if (inputCode.length() < MIN_POINTS) {
				tvTip.setText(R.string.str_gesture_too_short);
			} else {
				firstCode = inputCode;
				tvTip.setText(R.string.str_gesture_again);
			}
		} else if (!firstCode.equals(inputCode)) {
			tvTip.setText(R.string.str_gesture_not_same);
		} else {
			done(inputCode);
		}
	}

	private void done(String gestureCode) {
		final User user = (User) getIntent().getSerializableExtra("user");
		// Any type other than 4, or a missing user, just hands the code back to the caller.
		if (getIntent().getIntExtra("type", 0) != 4 || user == null) {
			setResult(RESULT_OK, new Intent().putExtra("gestureCode", gestureCode));
			finish();
			return;
		}
		user.setGesturePass(gestureCode);
		final CompleteInfoHelper helper = CompleteInfoHelper.getInstace(context);
		helper.setUser(user);
		helper.updateGesture(this, new CompleteInfoHelper.UpdataInfoCallBack() {
			@Override
			public void updateCallBack(BaseJson result) {
				// On failure the alert is shown and the activity stays open, so the gesture can be
				// drawn again.
				if (!ApiUtils.isSuccessed(result)) {
					new UAlertDialog(context).setMessage(ApiUtils.getMsg(result)).show();
					return;
				}
				// Adding a child comes next if the helper reports that step. Otherwise the helper
				// signs in and the activity stays on the stack.
				if (helper.checkNext() == CompleteInfoHelper.complete_addchild) {
					Intent intent = new Intent(context, AddChildrenActivity.class);
					intent.putExtra("type", 4);
					intent.putExtra("user", user);
					startActivity(intent);
					finish();
				} else {
					helper.signin(context);
				}
			}
		});
	}
}
