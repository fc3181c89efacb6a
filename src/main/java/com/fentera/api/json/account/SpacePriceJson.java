package com.fentera.api.json.account;

import com.fentera.api.json.BaseJson;

/**
 * 使用存储空间结果
 */
public class SpacePriceJson extends BaseJson<SpacePrice> {

}
