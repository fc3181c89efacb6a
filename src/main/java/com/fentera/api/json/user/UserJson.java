/*
 * Concrete BaseJson subtype with its type argument fixed to UserResult.
 */
package com.fentera.api.json.user;

import com.fentera.api.json.BaseJson;

public class UserJson extends BaseJson<UserResult>{
}
