package com.fentera.api.json.evaluation;

/**
 * 测评列表（无字段被读取）
 */
public class EvaluationsResult {
}
