/*
 * Resolves the asset path of a skin file, preferring a copy under skins/channel when the app's
 * channel name, read from manifest meta-data, matches a directory there, and otherwise falling
 * back to skins/common. Errors while listing assets are printed and also lead to the common path.
 */
package com.fentera.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class SkinUtils {
    public static String getAssetsUrl(Context context, String fileName) {
        // 首先查询渠道号
        String channelName = getChannelName(context);
        try {
            String assetsRoot = "assets";
            // A null channel name never matches, because equals is called on the listed entry
            // rather than on the name.
            String[] channels = context.getAssets().list("skins");
            for (String channel : channels) {
                if (channel.equals(channelName)) {
                    String[] styles = context.getAssets().list(
                            "skins/" + channel);
                    for (String style : styles) {
                        if (style.equals(fileName)) {
                            // For channel abc with logo.png present in skins/abc this returns
                            // assets/skins/abc/logo.png.
                            return assetsRoot + "/skins/" + channel + "/"
                                    + fileName;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached when no channel directory or file matches; whether the common file exists is not
        // checked.
        return "assets/skins/common/" + fileName;
    }

    private static String getChannelName(Context context) {
        return getMetaDataValue(context, "BaiduMobAd_CHANNEL");
    }

    private static String getMetaDataValue(Context context, String metaName) {
        // Returned unchanged when the package lookup fails; a missing key makes getString return
        // null.
        String s = "ERROR!";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            s = appInfo.metaData.getString(metaName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return s;
    }
}
