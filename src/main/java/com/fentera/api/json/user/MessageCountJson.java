package com.fentera.api.json.user;

import com.fentera.api.json.BaseJson;

/**
 * 消息计数json
 *
 */
public class MessageCountJson extends BaseJson<MessageCount>{

}
