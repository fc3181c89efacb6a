package com.fentera.api.json.system;

import com.fentera.api.json.BaseJson;

/**
 * 接收短信验证码返回数据.
 */
public class VerifyJson extends BaseJson<VerifyResult> {
	
}
