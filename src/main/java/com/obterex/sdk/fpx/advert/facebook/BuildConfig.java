package com.obterex.sdk.fpx.advert.facebook;

public final class BuildConfig {
    public static final String BUILD_TIME = "2023.12.14-16:40:10";
    public static final String BUILD_TYPE = "release";
    public static final String FPX_VERSION = "1.16.0";
    public static final String GCID = "eb00ff934703523505013bbf5f9198a100c1c240";
    public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.fpx.advert.facebook";
    public static final String SDK_VERSION = "2.16.1";

    public static final boolean DEBUG = false;
}
