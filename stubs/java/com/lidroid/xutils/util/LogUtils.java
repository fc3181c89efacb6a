// Replacement for xUtils' LogUtils, written for this app: e(msg) writes msg to the Android log as an error.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
    public static void e(String msg) {
        // The tag is fixed in this stub; xUtils builds it from the calling class, method and line.
        Log.e("LogUtils", String.valueOf(msg));
    }
}
