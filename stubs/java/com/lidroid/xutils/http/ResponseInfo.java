// Replacement for xUtils' ResponseInfo, written for this app: what a finished request gives (a download: the file).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    /**
     * This stub holds only the result; xUtils' ResponseInfo also carries the status code and
     * headers.
     */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
