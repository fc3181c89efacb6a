/*
 * payOrder is the shared state. It comes from the intent or from the server through orderCallback,
 * and bindOrder redraws the price fields from it. Changing the member count, which applies only to
 * productType 3, asks for a new order. Choosing vouchers sends the chosen ids to the server, and
 * the repriced order replaces payOrder the same way. Until an order exists, only the count buttons
 * respond.
 */
package com.fentera.androidapp.views.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.views.ucenter.VoucherActivity;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.pay.PayOrder;
import com.fentera.api.json.pay.PayOrderResultJson;
import com.fentera.api.json.pay.VIPMeal;
import com.fentera.api.json.test.TestExamination;
import com.fentera.api.request.OrderRequest;
import com.fentera.api.request.VoucherRequest;
import com.fentera.common.helper.PhoneManager;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;

import java.util.ArrayList;

import billing.Billing;

/**
 * 订单支付: shows the order it is given ("payOrder"; productType 1 VIP with "vipName" and "vipMeal", 2 a test
 * with "program", 3 member places, whose count can be changed and whose order is built here when none is
 * given), lets vouchers be chosen (VoucherActivity flag 2, then /voucher/selectVouchers prices the order
 * again) and pays it through the billing service. Paid, it returns RESULT_OK with payState 1.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_VOUCHER = 1;
	private Context context;
	private PayOrder payOrder;
	private int productType;
	/**
	 * Never goes below 1: the decrease button is ignored at 1.
	 */
	private int memberNum = 1;
	private UserAuth userAuth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_main);
		context = this;
		userAuth = AuthorizeServiceImpl.getInstance(this).getUserAuth();
		// With no productType (0), subject and description stay empty and the member row stays
		// hidden.
		productType = getIntent().getIntExtra("productType", 0);
		payOrder = (PayOrder) getIntent().getSerializableExtra("payOrder");
		String subject = "";
		String des = "";
		if (productType == 1) {
			VIPMeal meal = (VIPMeal) getIntent().getSerializableExtra("vipMeal");
			subject = getIntent().getStringExtra("vipName");
			des = meal.getName();
		} else if (productType == 2) {
			TestExamination program = (TestExamination) getIntent().getSerializableExtra("program");
			subject = program.getTaskName();
			des = program.getBuyDesc();
		} else if (productType == 3) {
			subject = getString(R.string.str_pay_member);
			des = getString(R.string.str_pay_member_des);
			findViewById(R.id.lllyMemberBuy).setVisibility(View.VISIBLE);
		}
		setText(R.id.tvProductsubject, subject);
		setText(R.id.tvProductDes, des);
		for (int id : new int[] { R.id.btnDecrease, R.id.btnIncrease, R.id.rllyUserVoucher, R.id.pay }) {
			findViewById(id).setOnClickListener(this);
		}
		// Without a given order only member places can be priced here; other types show no prices
		// until an order is passed in.
		if (payOrder == null && productType == 3) {
			buildMemberOrder();
		} else {
			bindOrder();
		}
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	private static String money(float money) {
		// Two decimals with a yuan sign, e.g. 12.5f becomes "¥12.50".
		return String.format("¥%.2f", money);
	}

	private void bindOrder() {
		// The count is shown even before an order arrives, so the member row is right at once.
		setText(R.id.tvMemberNum, String.valueOf(memberNum));
		if (payOrder == null) {
			return;
		}
		// The discount and voucher amounts get a leading minus; the saving uses its own string
		// with the formatted total.
		setText(R.id.tvSourcePrice, money(payOrder.getSourcePrice()));
		setText(R.id.tvDiscountPrice, "-" + money(payOrder.getDiscountPrice()));
		setText(R.id.tvSale, getString(R.string.str_pay_vouchers, payOrder.getUseVoucherCount(),
				payOrder.getUsableVoucherCount()));
		setText(R.id.tvVoucherSale, "-" + money(payOrder.getVoucherMoney()));
		setText(R.id.tvProductPrice, money(payOrder.getCtuallyMoney()));
		setText(R.id.tvToatalSaveParice, getString(R.string.str_pay_saved, money(payOrder.getTotalDiscountMoney())));
	}

	/** Member places: (re)builds the order for memberNum places. */
	private void buildMemberOrder() {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在生成订单");
		progressDialog.show();
		// Every count change asks for a fresh order; the reply replaces payOrder through
		// orderCallback.
		OrderRequest.getInstance(this).getOrderNumber(userAuth.getUserToken(), userAuth.getUserId(), 31, 21, 3, 1,
				memberNum, 0, PhoneManager.getInstace(this).getSubscriberId(), orderCallback(progressDialog, null));
	}

	private AsyncRequestCallback<PayOrderResultJson> orderCallback(final ProgressDialog progressDialog,
			final ArrayList<Integer> vouchers) {
		return new AsyncRequestCallback<PayOrderResultJson>() {
			@Override
			public void onSuccess(PayOrderResultJson obj) {
				progressDialog.dismiss();
				payOrder = obj.getResult();
				// If the repriced order does not list its vouchers, the ids just submitted are
				// kept, so reopening the picker shows them as chosen.
				if (vouchers != null && payOrder.getUsedVoucherList() == null) {
					payOrder.setUsedVoucherList(vouchers);
				}
				bindOrder();
			}

			@Override
			public void onError(Integer code, String msg) {
				progressDialog.dismiss();
				new UAlertDialog(context).setMessage(msg).show();
			}
		};
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnDecrease || id == R.id.btnIncrease) {
			// Increase always applies. Decrease applies only above 1, so at 1 nothing happens and
			// no order is requested.
			if (id == R.id.btnIncrease || memberNum > 1) {
				memberNum += id == R.id.btnIncrease ? 1 : -1;
				buildMemberOrder();
			}
		} else if (payOrder == null) {
			return;
		} else if (id == R.id.rllyUserVoucher) {
			Intent intent = new Intent(this, VoucherActivity.class);
			intent.putExtra("flag", 2);
			// The picker gets the current selection, or an empty list when none is chosen yet.
			intent.putExtra("usedVoucherList", payOrder.getUsedVoucherList() == null ? new ArrayList<Integer>()
					: payOrder.getUsedVoucherList());
			startActivityForResult(intent, REQUEST_VOUCHER);
		} else if (id == R.id.pay) {
			// Only a true result from Billing.pay finishes the activity; otherwise an alert is
			// shown and the order can be paid again.
			if (Billing.pay(payOrder.getOrderNo(), payOrder.getCtuallyMoney())) {
				Toast.makeText(this, R.string.str_pay_paid, Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK, new Intent().putExtra("payState", 1));
				finish();
			} else {
				new UAlertDialog(this).setMessage(R.string.str_pay_unpaid).show();
			}
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed voucher choice triggers repricing; a cancelled picker leaves the order
		// as it was.
		if (requestCode == REQUEST_VOUCHER && resultCode == RESULT_OK) {
			ArrayList<Integer> vouchers = (ArrayList<Integer>) data.getSerializableExtra("voucherList");
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.show();
			// The server reprices the order with the chosen voucher ids, and orderCallback stores
			// and shows the new totals.
			new VoucherRequest(this).submitVouchers(userAuth.getUserToken(), userAuth.getUserId(),
					payOrder.getOrderNo(), vouchers, orderCallback(progressDialog, vouchers));
		}
	}
}
