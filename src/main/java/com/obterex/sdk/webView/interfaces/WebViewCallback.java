/*
 * Host hooks for a web layout: script calls, the layout's registry key, and a close notice.
 */
package com.obterex.sdk.webView.interfaces;

import java.util.Map;

public interface WebViewCallback {

    void callback(String method,Map<String,Object> param);

    String getViewKey();

    void onClosed();
}
