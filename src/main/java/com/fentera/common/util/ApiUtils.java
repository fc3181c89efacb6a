/*
 * Interprets a BaseJson reply: success means a non-null code equal to 0, and a null reply gets a
 * fixed fallback message.
 */
package com.fentera.common.util;

import com.fentera.api.json.BaseJson;

public class ApiUtils {
	public static Boolean isSuccessed(BaseJson<?> json){
		// Integer.equals(0) compares by value, so a code of 0 read from any source counts as
		// success.
		return json != null && json.getCode() != null && json.getCode().equals(0);
	}
	public static String getMsg(BaseJson<?> json){
		return json == null ? "服务器端发送异常，请稍后再试。" : json.getMsg();
	}
}
