// Replacement for xUtils' HttpException, written for this app: why an HttpUtils download failed.
package com.lidroid.xutils.exception;

/**
 * This stub carries no exception code; xUtils' HttpException can hold one (getExceptionCode).
 */
public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
