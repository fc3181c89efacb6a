package com.fentera.api.json.system;

import com.fentera.api.json.BaseJson;

/**
 * 重置返回数据
 */
public class ResetJson extends BaseJson<Object> {
	
}
