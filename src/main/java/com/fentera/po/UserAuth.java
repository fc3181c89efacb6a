/*
 * ORMLite entity for table tb_user_auth with a database-generated id, so nothing in the table
 * stops one user from appearing in several rows. Each row holds a user id, name, password and
 * token, plus two int flags, isCurrent and isSignin, which can be set but have no getters here.
 */
package com.fentera.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户认证：登录用户（isSignin=1）与当前操作用户（isCurrent=1）的令牌
 */
@DatabaseTable(tableName = "tb_user_auth")
public class UserAuth {
    /**
     * Filled in on insert; left null for new rows.
     */
    @DatabaseField(generatedId = true) private Integer id;
    @DatabaseField private Integer userId;
    @DatabaseField private String userName;
    @DatabaseField private String password;
    @DatabaseField private String userToken;
    @DatabaseField private int isCurrent;
    @DatabaseField private int isSignin;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public Integer getUserId() { return userId; }
    public void setUserId(Integer userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getUserToken() { return userToken; }
    public void setUserToken(String userToken) { this.userToken = userToken; }
    public void setIsCurrent(int isCurrent) { this.isCurrent = isCurrent; }
    public void setIsSignin(int isSignin) { this.isSignin = isSignin; }
}
