/*
 * Concrete BaseJson subtype with its type argument fixed to UserPlanResult.
 */
package com.fentera.api.json.training;

import com.fentera.api.json.BaseJson;

public class UserPlanJson extends BaseJson<UserPlanResult> {

}
