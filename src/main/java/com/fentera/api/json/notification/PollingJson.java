/*
 * Binds BaseJson's type parameter to PollingResult and adds a serialVersionUID.
 */
package com.fentera.api.json.notification;

import com.fentera.api.json.BaseJson;

/**
 * PollingJson
 *
 */
public class PollingJson extends BaseJson<PollingResult> {
    private static final long serialVersionUID = 1L;

}
