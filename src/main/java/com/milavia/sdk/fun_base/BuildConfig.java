package com.milavia.sdk.fun_base;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.milavia.sdk.fun_base";
    public static final String BUILD_TYPE = "release";
    public static final String SDK_VERSION = "2.17.0";
    public static final String FPX_VERSION = "1.17.0";
    public static final String GCID = "148315a951806e2cb206d6063cb9fa9867f4317e";
    public static final String BUILD_TIME = "2024.01.05-18:33:20";
}
