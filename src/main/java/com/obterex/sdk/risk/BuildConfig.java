package com.obterex.sdk.risk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.risk";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "2023.12.14-16:10:49";
  public static final String SDK_VERSION = "2.15.0";
  public static final String GCID = "695b2f0d33e29740ea9d0c72079d19fdee0fcf57";
  public static final String FPX_VERSION = "1.16.0";
}
