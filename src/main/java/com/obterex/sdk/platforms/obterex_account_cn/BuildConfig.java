package com.obterex.sdk.platforms.obterex_account_cn;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String GCID = "c7a2d222fc40f04a01c6ab5aac881823c901b65d";
  public static final String SDK_VERSION = "2.17.2";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "2024.01.04-10:28:18";
  public static final String FPX_VERSION = "1.17.0";
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.platforms.obterex_account_cn";
}
