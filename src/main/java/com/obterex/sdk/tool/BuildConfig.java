package com.obterex.sdk.tool;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.tool";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "2023.12.14-15:41:46";
  public static final String SDK_VERSION = "2.12.3";
  public static final String GCID = "695b2f0d33e29740ea9d0c72079d19fdee0fcf57";
  public static final String FPX_VERSION = "1.16.0";
}
