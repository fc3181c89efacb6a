/*
 * Holds one smsKey string with the same shape as SendSmsResult, and is not Serializable.
 */
package com.fentera.api.json.system;

/**
 * 接收短信验证码返回数据.
 */
public class VerifyResult {
	/**
	 * 发送验证码的 key
	 */
	private String smsKey;

	public String getSmsKey() {
		return smsKey;
	}

	public void setSmsKey(String smsKey) {
		this.smsKey = smsKey;
	}
}
