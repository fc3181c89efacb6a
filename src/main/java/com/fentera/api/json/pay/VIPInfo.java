/*
 * Serializable VIP level: its int level, name, icon, description and discount text, plus the
 * packages on offer at that level.
 */
package com.fentera.api.json.pay;

import java.io.Serializable;
import java.util.List;

/**
 * VIP 等级及套餐
 */
public class VIPInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int level;
    private String name;
    private String icon;
    private String description;
    private String discountDesc;
    /**
     * Each VIPMeal here is one buyable package of this level.
     */
    private List<VIPMeal> meals;

    public int getLevel() { return level; }
    public String getName() { return name; }
    public String getIcon() { return icon; }
    public String getDescription() { return description; }
    public String getDiscountDesc() { return discountDesc; }
    public List<VIPMeal> getMeals() { return meals; }
}
