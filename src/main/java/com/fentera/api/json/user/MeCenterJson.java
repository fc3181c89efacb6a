/*
 * Concrete BaseJson subtype with its type argument fixed to MeCenter.
 */
package com.fentera.api.json.user;

import com.fentera.api.json.BaseJson;

public class MeCenterJson extends BaseJson<MeCenter>{
}
