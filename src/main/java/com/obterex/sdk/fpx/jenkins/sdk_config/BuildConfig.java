package com.obterex.sdk.fpx.jenkins.sdk_config;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.fpx.jenkins.sdk_config";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_VERSION = "2.0.3";
  public static final String FPX_VERSION = "1.16.0";
  public static final String GCID = "6a1ee9722dcfff81c47eaf450ca52e75f2dba871";
  public static final String BUILD_TIME = "2023.12.27-17:18:29";
}
