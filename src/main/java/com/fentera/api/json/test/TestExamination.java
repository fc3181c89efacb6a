/*
 * Serializable test item as listed to the user: identity and display text, progress counters, VIP
 * requirement and purchase terms. All fields are read-only; the int flags complete, onlyBuy,
 * canBuy and opened have no meaning defined here beyond their numbers.
 */
package com.fentera.api.json.test;

import java.io.Serializable;

/**
 * 测评项（含等级与购买状态）
 */
public class TestExamination implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private int level;
    private String taskName;
    private String taskTime;
    private String icon;
    private int complete;
    private int score;
    /**
     * questions and resolved are separate counts; nothing here keeps resolved within questions.
     */
    private int questions;
    private int resolved;
    private String expireTime;
    private int vipLevel;
    private String vipName;
    private int onlyBuy;
    private int canBuy;
    private int opened;
    /**
     * price and discount are floats, with no relation between them enforced here.
     */
    private float price;
    private float discount;
    private String buyDesc;

    public int getId() { return id; }
    public int getLevel() { return level; }
    public String getTaskName() { return taskName; }
    public String getTaskTime() { return taskTime; }
    public String getIcon() { return icon; }
    public int getComplete() { return complete; }
    public int getScore() { return score; }
    public int getQuestions() { return questions; }
    public int getResolved() { return resolved; }
    public String getExpireTime() { return expireTime; }
    public int getVipLevel() { return vipLevel; }
    public String getVipName() { return vipName; }
    public int getOnlyBuy() { return onlyBuy; }
    public int getCanBuy() { return canBuy; }
    public int getOpened() { return opened; }
    public float getPrice() { return price; }
    public float getDiscount() { return discount; }
    public String getBuyDesc() { return buyDesc; }
}
