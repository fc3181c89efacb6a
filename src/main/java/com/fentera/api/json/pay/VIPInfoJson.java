package com.fentera.api.json.pay;

import com.fentera.api.json.BaseJson;

import java.util.List;

/**
 * vip信息
 *
 */
public class VIPInfoJson extends BaseJson<List<VIPInfo>> {
	
}
