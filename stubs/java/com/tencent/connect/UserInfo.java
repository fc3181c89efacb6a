// Stand-in for the Tencent open SDK's UserInfo, written for this app: no QQ service is reached, so getUserInfo answers cancelled.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        // This answers onCancel at once, where the SDK fetches the QQ profile.
        listener.onCancel();
    }
}
