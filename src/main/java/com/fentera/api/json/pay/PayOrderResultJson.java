package com.fentera.api.json.pay;

import com.fentera.api.json.BaseJson;

/**
 * 支付订单结果.
 */
public class PayOrderResultJson extends BaseJson<PayOrder>{
	
}
