package com.fentera.api.json.account;

/**
 * 账号刷新结果（无字段被读取）
 */
public class AccountRefresh {
}
