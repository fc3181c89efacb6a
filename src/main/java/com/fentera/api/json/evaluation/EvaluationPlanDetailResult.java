package com.fentera.api.json.evaluation;

/**
 * 测评方案详情（无字段被读取）
 */
public class EvaluationPlanDetailResult {
}
