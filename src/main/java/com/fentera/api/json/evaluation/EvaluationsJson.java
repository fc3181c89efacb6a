/*
 * Binds BaseJson's type parameter to EvaluationsResult and declares only a static constant.
 */
package com.fentera.api.json.evaluation;

import com.fentera.api.json.BaseJson;

public class EvaluationsJson extends BaseJson<EvaluationsResult> {

    private static final Long serialVersionUID = 1L;
}
