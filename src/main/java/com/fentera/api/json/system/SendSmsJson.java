package com.fentera.api.json.system;

import com.fentera.api.json.BaseJson;

/**
 * 发送手机验证码数据
 */
public class SendSmsJson extends BaseJson<SendSmsResult> {

}
