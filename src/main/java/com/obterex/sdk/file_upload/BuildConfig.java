package com.obterex.sdk.file_upload;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.file_upload";
  public static final String BUILD_TYPE = "release";
  // Fields from default config.
  public static final String FPX_VERSION = "1.17.0";
  public static final String SDK_VERSION = "2.18.0";
  public static final String GCID = "148315a951806e2cb206d6063cb9fa9867f4317e";
  public static final String BUILD_TIME = "2024.01.05-18:33:40";
}
