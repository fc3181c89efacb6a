package com.fentera.api.json.training;

/**
 * 时间线（无字段被读取）
 */
public class TimeLineResult {
}
