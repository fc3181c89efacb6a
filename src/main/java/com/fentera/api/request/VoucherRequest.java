/*
 * Wraps two voucher endpoints: one fetches the share configuration, the other submits the vouchers
 * chosen for an order. Each passes its parsed result to a callback through the inherited request.
 */
package com.fentera.api.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.fentera.api.AsyncRequest;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.pay.PayOrderResultJson;
import com.fentera.api.json.voucher.ShareConfigJson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoucherRequest extends AsyncRequest {
	private Context _context;

	public VoucherRequest(Context context) {
		super(context);
		this._context = context;
	}

	public void shareConfig(final AsyncRequestCallback<ShareConfigJson> callback) {
		Map<String, Object> args = new HashMap<String, Object>();
		// The map stays empty because this call puts no parameters of its own.
		request("/voucher/shareConfig", args, callback, ShareConfigJson.class);
	}

	public void submitVouchers(String userToken, int userId, String orderNo, List<Integer> voucher,
	                           final AsyncRequestCallback<PayOrderResultJson> callback) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("token", userToken);
		args.put("userId", userId);
		args.put("orderNo", orderNo);
		// fastjson turns the id list into one JSON array string, so [3, 7] becomes "[3,7]" and a
		// null list becomes "null".
		args.put("vouchersJson", JSON.toJSONString(voucher));
		request("/voucher/selectVouchers", args, callback, PayOrderResultJson.class);
	}
}
