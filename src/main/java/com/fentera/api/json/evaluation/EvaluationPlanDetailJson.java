/*
 * Binds BaseJson's type parameter to EvaluationPlanDetailResult and declares only a static
 * constant.
 */
package com.fentera.api.json.evaluation;

import com.fentera.api.json.BaseJson;

public class EvaluationPlanDetailJson extends BaseJson<EvaluationPlanDetailResult> {
    private static final Long serialVersionUID = 1L;
}
