// Stand-in for the Tencent open SDK's IUiListener, written for this app: how a QQ request ended.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
