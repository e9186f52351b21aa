package com.obterex.sdk.crash_test;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.crash_test";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20002;
  public static final String VERSION_NAME = "";
  // Fields from default config.
  public static final String FPX_VERSION = "1.9.0";
  public static final String SDK_VERSION = "2.0.2";
  public static final String GCID = "f6916f9f82984b1788d1a49c6b11c6ca0f8c91d7";
  public static final String BUILD_TIME = "2023.09.14-16:57:30";
}
