package com.fentera.api.request;

import android.content.Context;

import com.fentera.api.AsyncRequest;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.pay.PayOrderResultJson;

import java.util.HashMap;
import java.util.Map;

public class OrderRequest extends AsyncRequest {

	private Context context;

	private static OrderRequest orderRequest;

	private OrderRequest(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Lazy singleton; only the first Context passed in is kept.
	 */
	public static OrderRequest getInstance(Context context) {
		if (orderRequest == null) {
			orderRequest = new OrderRequest(context);
		}
		return orderRequest;
	}

	/**
	 * 
	 * 获得支付订单号
	 * 
	 * @param requestToken
	 * @param userToken
	 * @param userId
	 * @param client支付端类型1:客服端,2:web,3:pc
	 * @param payType支付类型1
	 *            :支付宝网页支付,2:支付宝wap支付,3:支付宝APP支付,4:QQ钱包APP支付,5:微信WEB扫码,6:微信Wap支付,7
	 *            :微信APP支付
	 * @param productType
	 *            1：能力包，2：测评（家庭版，企业版）,3:测评邀请码 ，4：家校平台 5:打赏 ，6：课程，7：充值
	 * @param productId
	 *            商品类型，参考数据表ConstOrderPayment
	 * @param channel
	 *            支付方式1:支付宝，2:微信，3:QQ
	 * @param imsi
	 *            移动网络运营商标识
	 * @param callback
	 */
	public void getOrderNumber(String requestToken, String userToken, int userId, int client, int payType, int productType, int productId, int channel, String imsi,
			AsyncRequestCallback<PayOrderResultJson> callback) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("token", userToken);
		arg.put("userId", userId);
		arg.put("client", client);
		arg.put("payType", payType);
		arg.put("productType", productType);
		arg.put("productId", productId);
		arg.put("channel", channel);
		arg.put("imsi", imsi);
		// This overload sends no productNum, so the server default applies.
		this.request("/order/buildPayOrderV6", arg, callback, PayOrderResultJson.class);
	}

	/**
	 * 
	 * 获得支付订单号
	 * 
	 * @param userToken
	 * @param userId
	 * @param client支付端类型1:客服端,2:web,3:pc
	 * @param payType支付类型1
	 *            :支付宝网页支付,2:支付宝wap支付,3:支付宝APP支付,4:QQ钱包APP支付,5:微信WEB扫码,6:微信Wap支付,7
	 *            :微信APP支付
	 * @param productType
	 *            1：能力包，2：测评（家庭版，企业版）,3:测评邀请码 ，4：家校平台 5:打赏 ，6：课程，7：充值
	 * @param productId
	 *            商品类型，参考数据表ConstOrderPayment
	 * @param productNum
	 *            商品数量，比如要充值的金额为10(元,铜豆),买了3个梦想果则productId=1,productNum=3，测评邀请码
	 *            productId=1,productNum是自定义的(最多20个码).只有productType=3的情况下，才生效
	 * @param channel
	 *            支付方式1:支付宝，2:微信，3:QQ
	 * @param imsi
	 *            移动网络运营商标识
	 * @param callback
	 */
	public void getOrderNumber(String userToken, int userId, int client, int payType, int productType, int productId, int productNum, int channel, String imsi,
			AsyncRequestCallback<PayOrderResultJson> callback) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("token", userToken);
		arg.put("userId", userId);
		arg.put("client", client);
		arg.put("payType", payType);
		arg.put("productType", productType);
		arg.put("productId", productId);
		// Per the doc comment, productNum only takes effect when productType is 3, at most 20
		// codes.
		arg.put("productNum", productNum);
		arg.put("channel", channel);
		arg.put("imsi", imsi);
		this.request("/order/buildPayOrderV6", arg, callback, PayOrderResultJson.class);
	}

	/**
	 * 获取订单列表
	 * 
	 * @param userToken
	 * @param userId
	 * @param type
	 *            0、全部（默认）1、已支付2、待支付 3、超期未支付4、已删
	 */
	public String getOrderList(String userToken, int userId, int type) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("token", userToken);
		arg.put("userId", userId);
		arg.put("type", type);
		// Blocking call that returns the unparsed body; the caller must parse it and run this off
		// the main thread.
		String data = this.httpGet("/order/list", arg);
		return data;

	}

}
