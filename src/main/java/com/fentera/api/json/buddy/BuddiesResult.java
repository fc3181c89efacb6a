/*
 * Buddy list reply: the other members' entries plus the caller's own entry.
 */
package com.fentera.api.json.buddy;

import java.util.List;

/**
 * 好友列表与自己的信息
 */
public class BuddiesResult {
    private List<Buddy> buddyList;
    private Buddy selfInfo;

    public List<Buddy> getBuddyList() { return buddyList; }
    public Buddy getSelfInfo() { return selfInfo; }
}
