/*
 * Binds BaseJson's type parameter to AcceptInviteResult and adds a serialVersionUID.
 */
package com.fentera.api.json.account;

import com.fentera.api.json.BaseJson;

public class AcceptInviteJson extends BaseJson<AcceptInviteResult> {
    private static final long serialVersionUID = 1L;

}
