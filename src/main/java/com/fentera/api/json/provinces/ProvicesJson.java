/*
 * Binds BaseJson's type parameter to a List of Provinces and declares no members.
 */
package com.fentera.api.json.provinces;

import com.fentera.api.json.BaseJson;

import java.util.List;

public class ProvicesJson extends BaseJson<List<Provinces>>{
}
