/*
 * Binds BaseJson's type parameter to SolutionValue, the same type that ExaminationResult holds.
 */
package com.fentera.api.json.evaluation;

import com.fentera.api.json.BaseJson;

public class SolutionValueJson extends BaseJson<SolutionValue>{
}
