package com.obterex.sdk.fpx.framework.tools;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.fpx.framework.tools";
    public static final String BUILD_TYPE = "release";
    public static final String GCID = "2257cecd85bec58094e588c551ab20d952c9ad4e";
    public static final String BUILD_TIME = "2024.01.05-18:32:46";
    public static final String FPX_VERSION = "1.17.0";
    public static final String SDK_VERSION = "2.17.3";
}
