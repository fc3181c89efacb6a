/*
 * Response envelope whose payload is a list of Ability entries.
 */
package com.fentera.api.json;

import com.fentera.api.json.training.Ability;

import java.util.List;

public class AblityListJson extends BaseJson<List<Ability>>{

}
