package com.fentera.api.json.system;

import com.fentera.api.json.BaseJson;

/**
 * 绑定手机返回数据
 */
public class BindPhoneJson extends BaseJson<Object> {
	
}
