// Stand-in for the Tencent open SDK's QQToken, written for this app: the open id and access token set on Tencent.
package com.tencent.connect.auth;

public class QQToken {
    private final String openId;
    private final String accessToken;

    public QQToken(String openId, String accessToken) {
        this.openId = openId;
        this.accessToken = accessToken;
    }
}
