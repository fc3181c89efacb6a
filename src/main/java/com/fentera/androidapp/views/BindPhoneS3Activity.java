/*
 * Final screen of the phone-binding flow. It shows the phone number passed in the "model" extra.
 * The back key and the confirm button both return to SettingSafeActivity with CLEAR_TOP.
 */
package com.fentera.androidapp.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.common.helper.SystemBarHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * @Desc ：绑定手机 -完成绑定
 */
public class BindPhoneS3Activity extends Activity {

	private TextView tvBindPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SystemBarHelper.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ucenter_bind_phone_b3_confirm_page);
		// Binds the @OnClick method onSubmit to the confirm button. It must come after
		// setContentView so the annotated view already exists.
		ViewUtils.inject(this);

		String phoneNum = getIntent().getStringExtra("model");
		tvBindPhone = (TextView) findViewById(R.id.tvBindPhone);
		tvBindPhone.setText(phoneNum);
	}

	@Override
	public void onBackPressed() {
		// Does not call super, so this activity is not finished directly. CLEAR_TOP removes it
		// along with everything above SettingSafeActivity when that activity is already in the
		// task.
		Intent intent = new Intent(this, SettingSafeActivity.class);
		//清除所有父Activity
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@OnClick(R.id.ucenterBindPhoneConfirm)
	public void onSubmit(View view) {
		onBackPressed();
	}

}
