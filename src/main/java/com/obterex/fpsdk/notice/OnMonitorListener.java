/*
 * Callback that takes four strings: a title, a name, a code and data.
 */
package com.obterex.fpsdk.notice;

public interface OnMonitorListener {
  void onMonitor(String title, String name, String code, String data);
}
