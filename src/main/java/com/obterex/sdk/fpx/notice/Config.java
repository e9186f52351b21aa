/*
 * Holds the notice service base URL that ObterexNotice.attachBaseContext fills in.
 */
package com.obterex.sdk.fpx.notice;

public class Config {
    String noticeUrl = "";
}
