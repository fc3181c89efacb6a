/*
 * Unread message count; boxed, so null when unset.
 */
package com.fentera.api.json.notification;

/**
 * 未读消息数
 */
public class PollingResult {
    private Integer count;

    public Integer getCount() { return count; }
}
