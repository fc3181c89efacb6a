/*
 * Binds BaseJson's type parameter to InvitesResult and adds a serialVersionUID.
 */
package com.fentera.api.json.notification;

import com.fentera.api.json.BaseJson;

public class InvitesJson extends BaseJson<InvitesResult> {
    private static final long serialVersionUID = 1L;

}
