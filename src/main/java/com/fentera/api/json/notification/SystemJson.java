/*
 * Binds BaseJson's type parameter to SystemResult and adds a serialVersionUID.
 */
package com.fentera.api.json.notification;

import com.fentera.api.json.BaseJson;

public class SystemJson extends BaseJson<SystemResult> {
    private static final long serialVersionUID = 1L;

}
