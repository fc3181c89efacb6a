package com.fentera.api.json.user;

import com.fentera.api.json.BaseJson;

/**
 * {@link UserCenter}的json数据
 */
public class UserCenterJson extends BaseJson<UserCenter> {

}
