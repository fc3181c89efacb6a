/*
 * Binds BaseJson's type parameter to a List of Program and declares no members.
 */
package com.fentera.api.json.evaluation;

import com.fentera.api.json.BaseJson;

import java.util.List;

public class ProgramJson extends BaseJson<List<Program>>{
}
