/*
 * Replacement for xUtils' RequestCallBack, written for this app: what an HttpHandler tells of its request, on the
 * main thread: onStart, onLoading (bytes so far), then onSuccess or onFailure, or onCancelled when stopped.
 * userTag is free for the caller.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
    protected Object userTag;

    public void setUserTag(Object userTag) {
        this.userTag = userTag;
    }

    public void onStart() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    public void onCancelled() {
    }
}
