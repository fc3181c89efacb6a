package com.fentera.api.json.user;

import com.fentera.api.json.BaseJson;

/**
 * 数据查询的json数据
 *
 */
public class SearchJson extends BaseJson<SearchResult>{
}
