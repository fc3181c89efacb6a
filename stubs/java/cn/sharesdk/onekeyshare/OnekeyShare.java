/*
 * Stand-in for onekeyshare's OnekeyShare, written for this app: keeps what it is given; no share panel or service
 * exists, so show() answers the callback at once as a finished share (onComplete, no platform, action 0, empty
 * result).
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {
    /**
     * The values set here are only kept and nothing in this stub reads them, whereas OnekeyShare
     * hands them to the chosen platform as the share's content.
     */
    private final HashMap<String, Object> params = new HashMap<>();
    private PlatformActionListener callback;
    private PlatformListFakeActivity.OnCancelCallBack onCancelCallBack;

    public void setSilent(boolean silent) {
        params.put("silent", silent);
    }

    public void setTheme(OnekeyShareTheme theme) {
        params.put("theme", theme);
    }

    public void setDialogMode() {
        params.put("dialogMode", true);
    }

    public void disableSSOWhenAuthorize() {
        params.put("disableSSO", true);
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImagePath(String imagePath) {
        params.put("imagePath", imagePath);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setComment(String comment) {
        params.put("comment", comment);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void setVenueName(String venueName) {
        params.put("venueName", venueName);
    }

    public void setVenueDescription(String venueDescription) {
        params.put("venueDescription", venueDescription);
    }

    public void setShareFromQQAuthSupport(boolean support) {
        params.put("shareFromQQAuthSupport", support);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setOnCancelCallBack(PlatformListFakeActivity.OnCancelCallBack onCancelCallBack) {
        // The cancel callback is stored but never called, because show() here always reports a
        // finished share.
        this.onCancelCallBack = onCancelCallBack;
    }

    public void show(Context context) {
        if (callback != null) {
            callback.onComplete(null, 0, new HashMap<String, Object>());
        }
    }
}
