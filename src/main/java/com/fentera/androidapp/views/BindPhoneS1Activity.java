/*
 * First step of binding a phone. The number must be classified as a phone account before
 * validPhone is called asynchronously. On success the number and the returned SMS key go to
 * BindPhoneS2Activity in a HashMap under "model". On error the callback's message is shown.
 */
package com.fentera.androidapp.views;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.system.ValidPhoneJson;
import com.fentera.api.request.SystemRequest;
import com.fentera.common.constant.AccountConstant;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.service.AuthorizeServiceImpl;

import java.util.HashMap;

/**
 * 绑定手机第一步：输入手机号
 */
public class BindPhoneS1Activity extends BaseActivity {

	private EditText edtTxtPhoneNum;
	private ProgressDialog progressDialog;
	private AuthorizeServiceImpl authorizeService;
	// 短信密钥
	private String smsKey;
	private String phoneNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SystemBarHelper.initSystemBar(this);
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.ucenter_bind_phone_b1_input_page);

		this.edtTxtPhoneNum = (EditText) findViewById(R.id.edtTxtPhoneNum);
		authorizeService = AuthorizeServiceImpl.getInstance(this);
	}

	/**
	 * 下一步
	 * 
	 * @param view
	 */
	public void onNextClick(View view) {
		String phoneNum = edtTxtPhoneNum.getText().toString();
		if (isVerified(phoneNum)) {
			sendSMS(phoneNum);
		} else {
			new UAlertDialog(BindPhoneS1Activity.this)
					.setMessage("请输入正确的手机号码！").show();
		}
	}

	/**
	 * 验证手机号码
	 * 
	 * @param phoneNum
	 * @return
	 */
	private boolean isVerified(String phoneNum) {
		// Input passes only when getAccountType returns ACCOUNT_PHONE.
		return authorizeService.getAccountType(phoneNum) == AccountConstant.ACCOUNT_PHONE;
	}

	/**
	 * 发送短信
	 * 
	 * @param phoneNum
	 */
	private void sendSMS(final String phoneNum) {
		SystemRequest request = new SystemRequest(BindPhoneS1Activity.this);
		request.validPhone(phoneNum, 4, new AsyncRequestCallback<ValidPhoneJson>() {

			@Override
			public void onSuccess(ValidPhoneJson obj) {
				// The key is saved to the field and then put into the map passed to the next step.
				BindPhoneS1Activity.this.smsKey = obj.getResult().getSmsKey();
				HashMap<String, String> model = new HashMap<String, String>();
				model.put("phoneNum", phoneNum);
				model.put("smsKey", smsKey);
				// HashMap is Serializable, so it fits redirectTo's model parameter;
				// BindPhoneS2Activity casts it back.
				BindPhoneS1Activity.this.redirectTo(BindPhoneS2Activity.class,
						model);
			}

			@Override
			public void onError(Integer code, String msg) {
				new UAlertDialog(BindPhoneS1Activity.this).setMessage(msg)
						.show();
			}
		});
	}

}
