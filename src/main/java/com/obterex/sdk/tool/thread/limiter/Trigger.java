package com.obterex.sdk.tool.thread.limiter;

/** Fired when a limited task finishes. */
interface Trigger {
    void fire();
}
