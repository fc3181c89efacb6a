/*
 * Serializable evaluation plan reduced to an int level and a name.
 */
package com.fentera.api.json.evaluation;

import java.io.Serializable;

/**
 * 测评方案
 */
public class Program implements Serializable {
    private static final long serialVersionUID = 1L;
    private int level;
    private String name;

    public int getLevel() { return level; }
    public String getName() { return name; }
}
