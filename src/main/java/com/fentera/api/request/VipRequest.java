/*
 * Requests the paid VIP option list from /vip/payList through one shared VipRequest, and the
 * caller's callback receives the result as VIPInfoJson.
 */
package com.fentera.api.request;

import android.content.Context;

import com.fentera.api.AsyncRequest;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.pay.VIPInfoJson;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付页面-付费列表
 */
public class VipRequest extends AsyncRequest {
    private Context context;
    /**
     * Created lazily on the first getInstace call; it keeps that call's Context, and contexts
     * passed later are ignored.
     */
    private static VipRequest vipRequest = null;

    /**
     * Private, so instances come only from getInstace.
     */
    private VipRequest(Context context) {
        super(context);
        this.context = context;
    }

    public static VipRequest getInstace(Context context) {
        if (null == vipRequest) {
            vipRequest = new VipRequest(context);
        }
        return vipRequest;
    }

    public void getVipList(int client, int chanerl, String imsi, String imei, AsyncRequestCallback<VIPInfoJson> callback) {
        Map<String, Object> args = new HashMap<String, Object>();

        // client, chanerl, imsi and imei are sent as given; a null identifier is stored in the map
        // as null.
        args.put("client", client);
        args.put("chanerl", chanerl);
        args.put("imsi", imsi);
        args.put("imei", imei);
        request("/vip/payList", args, callback, VIPInfoJson.class);

    }
}
