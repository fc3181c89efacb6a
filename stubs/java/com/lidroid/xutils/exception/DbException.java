// Replacement for xUtils' DbException, written for this app: a failed database step of the download manager.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    public DbException(Throwable cause) {
        super(cause);
    }
}
