/*
 * Binds BaseJson's type parameter to MyMatchReulst and adds no members of its own.
 */
package com.fentera.api.json.buddy;

import com.fentera.api.json.BaseJson;

public class MatchResultJson extends BaseJson<MyMatchReulst> {
}
