package com.obterex.sdk.fpx.framework.notice;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.fpx.framework.notice";
    public static final String BUILD_TYPE = "release";
    public static final String GCID = "2ae84e4c9baca4166173f9f23d4f4fa0c9f64af8";
    public static final String BUILD_TIME = "2023.09.13-14:43:55";
    public static final String FPX_VERSION = "1.13.0";
    public static final String SDK_VERSION = "2.13.0";
}
