package com.fentera.androidapp;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.fentera.androidapp";
    public static final String BUILD_TYPE = "releaseBeta";
    public static final String FLAVOR = "myapp";
    public static final int VERSION_CODE = 87;
    public static final String VERSION_NAME = "1.0.3.87";
    public static final String VERSION_TYPE = "Beta";
}
