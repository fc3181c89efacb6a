package com.fentera.api.json.user;

/**
 * 用户中心（无字段被读取）
 */
public class UserCenter {
}
