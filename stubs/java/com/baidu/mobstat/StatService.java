// Stand-in for Baidu's StatService, written for this app: no analytics service is reached, so page calls do nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
