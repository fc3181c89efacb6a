package com.fentera.api.json.training;

/**
 * 当日结果（无字段被读取）
 */
public class DailyResult {
}
