package com.milavia.sdk.base.event_dispatch;

import java.util.Map;

/** An event: its tag and its key/value data. */
public interface FunEvent {
    String tag();

    Map<String, Object> data();
}
