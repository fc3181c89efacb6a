/*
 * Binds BaseJson's type parameter to Object, so the payload type stays unspecified.
 */
package com.fentera.api.json.account;

import com.fentera.api.json.BaseJson;

public class InviteJson extends BaseJson<Object> {
}
