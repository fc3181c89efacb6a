/*
 * Contact-matching entry that implements SortListView.PhoneModel, so a sorted phone list can show
 * it; it pairs a contact's phone name and number with a matched user id and two int flags.
 */
package com.fentera.api.json.buddy;

/**
 * 通讯录匹配结果
 */
public class Match implements com.fentera.androidapp.widget.SortListView.PhoneModel {
    private int userId;
    private String name;
    private String phoneName;
    private String phoneNum;
    private int azyFlag;
    private int buddyFlag;
    /**
     * Starts null and is filled through its setter; it and phoneName are the only writable fields.
     */
    private String sortLetters;

    public int getUserId() { return userId; }
    public String getName() { return name; }
    public String getPhoneName() { return phoneName; }
    public void setPhoneName(String phoneName) { this.phoneName = phoneName; }
    public String getPhoneNum() { return phoneNum; }
    public int getAzyFlag() { return azyFlag; }
    public int getBuddyFlag() { return buddyFlag; }
    public String getSortLetters() { return sortLetters; }
    public void setSortLetters(String sortLetters) { this.sortLetters = sortLetters; }
}
