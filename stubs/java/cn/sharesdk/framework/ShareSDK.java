// Stand-in for ShareSDK, written for this app: no sharing service is reached, so initSDK does nothing.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
