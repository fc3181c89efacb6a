/*
 * Serializable share of one ability: its name and a float percent.
 */
package com.fentera.api.json.user;

import java.io.Serializable;

/**
 * 能力占比
 */
public class AblityPie implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private float percent;

    public String getName() { return name; }
    public float getPercent() { return percent; }
}
