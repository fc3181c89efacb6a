package com.fentera.api.json.user;

import com.fentera.api.json.notification.PollingResult;

/**
 * 新消息数
 */
public class MessageCount extends PollingResult {
}
