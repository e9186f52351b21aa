package com.obterex.sdk.log_agent;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String GCID = "a52762117073a708ba70aa2c51bf110de448b5a9";
  public static final String SDK_VERSION = "2.16.0";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "2023.12.13-15:41:50";
  public static final String FPX_VERSION = "1.16.0";
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.log_agent";
}
