/*
 * Holds the list of contact matches read from one reply.
 */
package com.fentera.api.json.buddy;

import java.util.List;

/**
 * 通讯录匹配列表
 */
public class MyMatchReulst {
    private List<Match> items;

    public List<Match> getItems() { return items; }
}
