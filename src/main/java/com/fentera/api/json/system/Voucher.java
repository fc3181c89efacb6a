/*
 * Voucher with id, name, amount as float and description; endTime is a primitive long, so an unset
 * value reads as 0.
 */
package com.fentera.api.json.system;

/**
 * 代金券
 */
public class Voucher {
    private int id;
    private String name;
    private float money;
    private String description;
    private long endTime;

    public int getId() { return id; }
    public String getName() { return name; }
    public float getMoney() { return money; }
    public String getDescription() { return description; }
    public long getEndTime() { return endTime; }
}
