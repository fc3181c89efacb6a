/*
 * Caches the VIP level list, fetched once through VipRequest when the shared instance is first
 * built, passing the SIM subscriber id and device id from PhoneManager. The request is
 * asynchronous, so vipInfoList stays null until onSuccess runs. An error leaves it null, and no
 * later call requests the list again.
 */
package com.fentera.common.helper;

import android.content.Context;

import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.pay.VIPInfo;
import com.fentera.api.json.pay.VIPInfoJson;
import com.fentera.api.request.VipRequest;

import java.util.List;

public class VipInfoHelper {
    private static VipInfoHelper vipInfoHelper;
    private Context context;
    private final int CLIENT = 31;
    private final int CHANNEL = 0;
    private List<VIPInfo> vipInfoList;
    private VipInfoHelper(Context context){
        this.context = context;
        getVipInfo();
    }

    public static VipInfoHelper getInstace(Context context){
        if (vipInfoHelper ==null){
            vipInfoHelper =  new VipInfoHelper(context);
        }
        return vipInfoHelper;
    }

    private void getVipInfo(){
        VipRequest.getInstace(context).getVipList(CLIENT, CHANNEL, PhoneManager.getInstace(context).getSubscriberId(), PhoneManager.getInstace(context).getDeviceId(), new AsyncRequestCallback<VIPInfoJson>() {

            @Override
            public void onSuccess(VIPInfoJson response) {
                // Replaces the whole list, and getVIPInfo returns this same reference.
                vipInfoList = response.getResult();
            }

            @Override
            public void onError(Integer code, String message) {

            }
        });
    }

    public String getVipIcon(int level){
        // Returns the icon of the first entry whose level equals the argument, or an empty string
        // when none matches or the list has not loaded yet.
        if(vipInfoList!=null&&vipInfoList.size()>0) {
            for (int i = 0; i < vipInfoList.size(); i++) {
                if ((level == vipInfoList.get(i).getLevel())) {
                    return vipInfoList.get(i).getIcon();
                }
            }
        }
        return "";
    }
    public List<VIPInfo> getVIPInfo(){
        return vipInfoList;
    }
}
