package com.fentera.api.json.training;

/**
 * 当日任务（无字段被读取）
 */
public class DailyTask {
}
