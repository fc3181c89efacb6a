package com.fentera.api.json.account;

import com.fentera.api.json.BaseJson;

/**
 * 接收消息设置(简单解析)
 */
public class ReceiveInfoJson extends BaseJson<ReceiveInfo> {

}
