/*
 * Binds BaseJson's type parameter to BuddiesResult and declares no members of its own.
 */
package com.fentera.api.json.buddy;

import com.fentera.api.json.BaseJson;

public class BuddiesResultJson extends BaseJson<BuddiesResult> {
}
