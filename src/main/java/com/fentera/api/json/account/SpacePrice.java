package com.fentera.api.json.account;

/**
 * 成员空间价格（无字段被读取）
 */
public class SpacePrice {
}
