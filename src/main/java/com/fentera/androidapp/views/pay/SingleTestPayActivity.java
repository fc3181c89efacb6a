/*
 * Payment choice screen for a single test. It receives a TestExamination in the "program" extra,
 * asks SolutionRequest for that examination's pay options, and fills the VIP and per-test price
 * rows once they arrive. The two rows work as toggles, and choosing one clears the other. The
 * confirm button either opens VIPUpgradeActivity with the examination level or hands the
 * examination to OrderUtils.redirectOrderPay; if nothing is chosen, it shows an alert. Every price
 * passes through subZerro, which trims trailing zeros before display.
 */
package com.fentera.androidapp.views.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.views.ucenter.VIPUpgradeActivity;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.test.TestExamination;
import com.fentera.api.json.test.TestPayType;
import com.fentera.api.json.test.TestPayTypeJson;
import com.fentera.api.request.SolutionRequest;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.common.util.OrderUtils;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/***
 * 单测收费页面
 *
 */
@ContentView(R.layout.activity_single_test_pay)
public class SingleTestPayActivity extends BaseActivity {
	
	@ViewInject(R.id.tvVipDes)
	private TextView tvVipDes; //会员优惠描述
	
	@ViewInject(R.id.tvVipTitle)
	private TextView tvVipTitle; //会员标题
	
	@ViewInject(R.id.tvVipPrice)
	private TextView tvVipPrice; //会员价格
	
	@ViewInject(R.id.tvSourcePrice)
	private TextView tvSourcePrice; //原价
	
	@ViewInject(R.id.tvCurrentPrice)
	private TextView tvCurrentPrice; //现价
	
	@ViewInject(R.id.tvDiscountPrice)
	private TextView tvDiscountPrice; //省
	
	@ViewInject(R.id.cbChoiceVip)
	private CheckBox cbChoiceVip;
	
	private ProgressDialog progressDialog;
	
	@ViewInject(R.id.cbChoiceTest)
	private CheckBox cbChoiceTest;
	
	private TestExamination examination;
	
	private TestPayType testPayType;
	
	private Context context;

	/**继续订单支付流程*/
	private boolean continueOrderPay;
	
	private final int PAY_TYPE = 21;
	private final int PROCUCT_TYPE = 2;
	private final int CLIENT = 31;
	
	/**渠道ID*/
	private final int CHANNEL = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ViewUtils.inject also applies the @ContentView layout, so it must run before any
		// injected view is touched, including by the async callback's init.
		ViewUtils.inject(SingleTestPayActivity.this);
		SystemBarHelper.initSystemBar(this);
		context = this;
        // The examination must be present, because getSelectType reads its id here and the confirm
        // button reads it again later.
        examination = (TestExamination)getIntent().getSerializableExtra("program");
        getSelectType();
	}
	
	/**
	 * 获取选择类型
	 * */
	private void getSelectType(){
		SolutionRequest solutionRequest = SolutionRequest.getInstance(this);
		UserAuth ua = AuthorizeServiceImpl.getInstance(this).getSigninAuth();
		// The request uses the signed-in user's token and id. On success the result is stored in
		// testPayType and init fills the prices. On error the server message appears in an alert
		// and the price rows are left unfilled.
		solutionRequest.getSelectType(ua.getUserToken(), 
				                      ua.getUserId(),
				                      examination.getId(),
				new AsyncRequestCallback<TestPayTypeJson>() {
					@Override
					public void onSuccess(TestPayTypeJson data) {
						testPayType = data.getResult();
						init();
					};
					@Override
					public void onError(Integer code, String message) {
						new UAlertDialog(context).setMessage(message).show();
					};
				});
	}
	
	private void init () {
		// A null result leaves every price view untouched.
		if(testPayType != null) {
			tvVipTitle.setText( "升级成为" + testPayType.getVipPay().getName()+"会员");
			tvVipPrice.setText( "低至" + subZerro(testPayType.getVipPay().getPrice())+"元/月" );
			tvVipDes.setText(testPayType.getVipPay().getDiscountDesc());
			
			tvSourcePrice.setText("原价: " + subZerro(testPayType.getSolutionPay().getSourcePrice()) + "¥");
			// setFlags replaces the paint flags with strike-through plus anti-aliasing, so the
			// original price appears crossed out.
			tvSourcePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG );
			tvCurrentPrice.setText("现价: " + subZerro(testPayType.getSolutionPay().getCtuallyPrice()) + "¥");
			tvDiscountPrice.setText("为你节省: " + subZerro(testPayType.getSolutionPay().getDiscountMoney()) + "¥");
		}
	}
	
	@OnClick(R.id.lllyVip)
	public void onClicklllyVip(View view) {
		
		// Tapping the VIP row flips its box and unchecks the test box, so the two rows act like
		// radio options that can also both be off.
		cbChoiceVip.setChecked(!cbChoiceVip.isChecked());
		cbChoiceTest.setChecked(false);
	}
	
	@OnClick(R.id.lllySolution)
	public void onClicklllySolution(View view) {
		cbChoiceVip.setChecked(false);
		cbChoiceTest.setChecked(!cbChoiceTest.isChecked());
	}
	
	@OnClick(R.id.btnSure)
	public void onClickbtnSure(View view) {
		// The screen proceeds if either box is checked; otherwise the user is asked to choose a
		// payment method.
		if(cbChoiceVip.isChecked() || cbChoiceTest.isChecked()) {
			if(cbChoiceVip.isChecked()){
				Intent intent = new Intent();
				intent.setClass(context, VIPUpgradeActivity.class);
				intent.putExtra("flag", examination.getLevel());
				startActivity(intent);
				// The VIP path closes this screen after starting the upgrade screen, while the
				// test-order path below leaves it open.
				finish();
			}
			
			if(cbChoiceTest.isChecked()){
				// The fixed client, pay type, product type and channel values are passed as they
				// are, together with the examination.
				OrderUtils.redirectOrderPay(context, CLIENT, PAY_TYPE, PROCUCT_TYPE, examination,CHANNEL);
			}
		} else {
			new UAlertDialog(context).setMessage("请选择支付方式").show();
		}
	}
	
	@OnClick(R.id.btnCancel)
	public void onClickbtnCancel(View view) {
		finish();
	}
	
	/**
	 * Results returned to this screen are not handled, and super is not called.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	/**
	 * 去除浮点型无用的0
	 */
	private String subZerro(float num){
		// Example: 12.0f becomes "12.0", trailing zeros are stripped to give "12.", and then the
		// dangling dot is removed to give "12". 9.9f stays "9.9", and a string without a dot is
		// returned unchanged.
		String str = String.valueOf(num);
		String resultNum = str;
		if (str.indexOf(".") >= 0) {
			str = str.replaceAll("0+?$", "");
			resultNum = str.replaceAll("[.]$", "");// 去掉多余的点
		}

		return resultNum;
	}
	
	@Override
	public void onBack(View view) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key closes the screen. Returning true consumes the
		// event so default back handling does not also run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
