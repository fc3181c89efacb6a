/*
 * Login or user info reply: a token, the User and Account from com.fentera.po, and a remark, all
 * read-only.
 */
package com.fentera.api.json.user;

import com.fentera.po.Account;
import com.fentera.po.User;

/**
 * 登录/用户信息：令牌、用户、账号（含成员）
 */
public class UserResult {
    private String token;
    private User user;
    private Account account;
    private String remark;

    public String getToken() { return token; }
    public User getUser() { return user; }
    public Account getAccount() { return account; }
    public String getRemark() { return remark; }
}
