/*
 * Listener interface: onEvent receives one FunEvent, with its tag and data, per call.
 */
package com.milavia.sdk.base.event_dispatch;

/** Event listener. */
public interface FunEventHandler {
    void onEvent(FunEvent event);
}
