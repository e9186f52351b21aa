package com.obterex.sdk.fpx.framework.webview;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.fpx.framework.webview";
    public static final String BUILD_TYPE = "release";
    public static final String GCID = "8d6b636500a1330a76b679c133a3c842f25ba949";
    public static final String BUILD_TIME = "2023.05.09-11:29:46";
    public static final String FPX_VERSION = "1.7.0";
    public static final String SDK_VERSION = "2.0.0";
}
