/*
 * Binds BaseJson's type parameter to a List of Interactive and adds nothing else.
 */
package com.fentera.api.json.evaluation;

import com.fentera.api.json.BaseJson;

import java.util.List;

public class InteractiveJson extends BaseJson<List<Interactive>> {
}
