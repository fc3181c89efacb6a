package com.fentera.api.json.system;

import com.fentera.api.json.BaseJson;

/***
 *
 *验证手机是否已经存在返回数据
 *
 */
public class ValidPhoneJson extends BaseJson<ValidPhoneModel> {
}
