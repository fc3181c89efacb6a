/*
 * Serializable VIP package: id, name, price, ctuallyPrice and discountMoney, all amounts floats;
 * nothing here checks that price minus discountMoney equals ctuallyPrice.
 */
package com.fentera.api.json.pay;

import java.io.Serializable;

/**
 * VIP 套餐
 */
public class VIPMeal implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private float price;
    private float ctuallyPrice;
    private float discountMoney;

    public int getId() { return id; }
    public String getName() { return name; }
    public float getPrice() { return price; }
    public float getCtuallyPrice() { return ctuallyPrice; }
    public float getDiscountMoney() { return discountMoney; }
}
