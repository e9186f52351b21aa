package com.obterex.sdk.fpx.framework.platform;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.fpx.framework.platform";
    public static final String BUILD_TYPE = "release";
    public static final String GCID = "64359c4debef3139c911095785e80590c1f00214";
    public static final String BUILD_TIME = "2024.01.05-17:55:32";
    public static final String FPX_VERSION = "1.17.0";
    public static final String SDK_VERSION = "2.17.1";
}
