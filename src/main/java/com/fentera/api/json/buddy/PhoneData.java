/*
 * Address-book contact built locally from a name and number; the constructor leaves sortLetters
 * null, and it is set afterwards through its setter.
 */
package com.fentera.api.json.buddy;

/**
 * 通讯录中的一个联系人
 */
public class PhoneData {
    private String name;
    private String telNum;
    private String sortLetters;

    public PhoneData(String name, String telNum) {
        this.name = name;
        this.telNum = telNum;
    }

    public String getName() { return name; }
    public String getTelNum() { return telNum; }
    public String getSortLetters() { return sortLetters; }
    public void setSortLetters(String sortLetters) { this.sortLetters = sortLetters; }
}
