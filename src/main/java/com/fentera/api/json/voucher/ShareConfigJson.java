package com.fentera.api.json.voucher;

import com.fentera.api.json.BaseJson;

/**
 * 分享配置json
 *
 */
public class ShareConfigJson extends BaseJson<ShareConfig> {
}
