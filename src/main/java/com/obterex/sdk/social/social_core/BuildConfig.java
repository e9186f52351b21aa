package com.obterex.sdk.social.social_core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.social.social_core";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "2024.01.02-19:26:32";
  public static final String SDK_VERSION = "2.12.3";
  public static final String GCID = "9324d56de553878a28d0c85af109f0f4ac8180b0";
  public static final String FPX_VERSION = "1.17.0";
}
