package com.obterex.sdk.device_finger;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.device_finger";
  public static final String BUILD_TYPE = "release";
  // Fields from default config.
  public static final String FPX_VERSION = "1.16.0";
  public static final String SDK_VERSION = "2.17.0";
  public static final String GCID = "9324d56de553878a28d0c85af109f0f4ac8180b0";
  public static final String BUILD_TIME = "2024.01.02-19:02:39";
}
