/*
 * Order history entry: VIP name, price as float, status text, and creation and expiry times as
 * strings; every field has a setter, so an instance can also be built by hand.
 */
package com.fentera.api.json.order;

/**
 * 订单记录
 */
public class OrderRecord {
    private String vipName;
    private float price;
    private String statusName;
    /**
     * Both times are raw strings; no parsing or format check happens here.
     */
    private String createTime;
    private String validEndTime;

    public String getVipName() { return vipName; }
    public void setVipName(String vipName) { this.vipName = vipName; }
    public float getPrice() { return price; }
    public void setPrice(float price) { this.price = price; }
    public String getStatusName() { return statusName; }
    public void setStatusName(String statusName) { this.statusName = statusName; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public String getValidEndTime() { return validEndTime; }
    public void setValidEndTime(String validEndTime) { this.validEndTime = validEndTime; }
}
