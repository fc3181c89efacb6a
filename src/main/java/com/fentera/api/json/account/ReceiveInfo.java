/*
 * Serializable delivery address: an id plus the recipient's name, phone number, region and street
 * detail, all kept as strings.
 */
package com.fentera.api.json.account;

import java.io.Serializable;

/**
 * 收货地址
 */
public class ReceiveInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * id has no setter and stays 0 unless it is filled in when the object is built from data.
     */
    private int id;
    private String userName;
    private String mobile;
    private String area;
    private String addrDetail;

    public int getId() { return id; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getArea() { return area; }
    public void setArea(String area) { this.area = area; }
    public String getAddrDetail() { return addrDetail; }
    public void setAddrDetail(String addrDetail) { this.addrDetail = addrDetail; }
}
