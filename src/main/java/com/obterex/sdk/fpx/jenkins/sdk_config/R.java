package com.obterex.sdk.fpx.jenkins.sdk_config;

public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static final int deeplink_host_config = 0x7f0f0057;

    public static final int deeplink_scheme_config = 0x7f0f0059;
  }
}
