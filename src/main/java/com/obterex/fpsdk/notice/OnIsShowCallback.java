/*
 * Receives a yes-or-no answer about whether a notice should be shown.
 */
package com.obterex.fpsdk.notice;

public interface OnIsShowCallback {
  void callback(boolean isShow);
}
