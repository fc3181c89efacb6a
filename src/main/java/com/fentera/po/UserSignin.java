/*
 * ORMLite entity for table tb_user_signin pairing a user name with an int frequency; the id is
 * generated, so nothing in the table stops two rows for the same name.
 */
package com.fentera.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本机登录过的用户名及次数
 */
@DatabaseTable(tableName = "tb_user_signin")
public class UserSignin {
    @DatabaseField(generatedId = true) private Integer id;
    @DatabaseField private String userName;
    @DatabaseField private int frequency;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public int getFrequency() { return frequency; }
    public void setFrequency(int frequency) { this.frequency = frequency; }
}
