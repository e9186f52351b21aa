package com.obterex.sdk.system_share;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.system_share";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "2024.01.12-16:01:45";
  public static final String SDK_VERSION = "2.17.0";
  public static final String GCID = "3e7847b3ac3ca3d12cd7272bd21b4a14532055ff";
  public static final String FPX_VERSION = "1.17.0";
}
