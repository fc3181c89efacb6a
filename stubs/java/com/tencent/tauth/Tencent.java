/*
 * Stand-in for the Tencent open SDK's Tencent, written for this app: no QQ sign-in exists here, so login and
 * handleLoginData answer that the user cancelled; the open id and token set are kept for getQQToken.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    private String openId;
    private String accessToken;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        // This cancels at once, where the SDK opens QQ sign-in.
        listener.onCancel();
    }

    public void handleLoginData(Intent data, IUiListener listener) {
        listener.onCancel();
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }

    public QQToken getQQToken() {
        return new QQToken(openId, accessToken);
    }
}
