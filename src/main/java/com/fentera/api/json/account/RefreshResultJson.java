package com.fentera.api.json.account;

import com.fentera.api.json.BaseJson;

/**
 * Account Refresh Result.
 */
public class RefreshResultJson extends BaseJson<AccountRefresh> {

}
