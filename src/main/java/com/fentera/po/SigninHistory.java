/*
 * ORMLite entity for table tb_signin_history, keyed by user name, so each name has at most one row
 * with a password and an int creation time; createdTime has a setter but no getter.
 */
package com.fentera.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 最后一次登录的用户名与密码
 */
@DatabaseTable(tableName = "tb_signin_history")
public class SigninHistory {
    @DatabaseField(id = true) private String userName;
    @DatabaseField private String password;
    @DatabaseField private int createdTime;

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public void setCreatedTime(int createdTime) { this.createdTime = createdTime; }
}
