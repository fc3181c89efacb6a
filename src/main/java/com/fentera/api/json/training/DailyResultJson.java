/*
 * Concrete BaseJson subtype with its type argument fixed to DailyResult.
 */
package com.fentera.api.json.training;

import com.fentera.api.json.BaseJson;

public class DailyResultJson extends BaseJson<DailyResult> {

}
