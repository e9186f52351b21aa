package com.obterex.sdk.fpx.framework.core;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.fpx.framework.core";
    public static final String BUILD_TYPE = "release";
    public static final String GCID = "6c6ff28af0654ed23b06846957c873e1c334102b";
    public static final String BUILD_TIME = "2024.01.02-19:01:45";
    public static final String FPX_VERSION = "1.16.0";
    public static final String SDK_VERSION = "2.17.0";
}
