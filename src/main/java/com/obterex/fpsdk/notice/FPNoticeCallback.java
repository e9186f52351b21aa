/*
 * Callback for an open notice page: script calls forwarded by function name, and closing.
 */
package com.obterex.fpsdk.notice;

import java.util.Map;

public interface FPNoticeCallback {
  void onJavaScriptCallback(String funcName, Map<String, String> params);

  void onClosed();
}
