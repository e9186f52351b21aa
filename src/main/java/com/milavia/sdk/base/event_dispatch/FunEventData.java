package com.milavia.sdk.base.event_dispatch;

import java.util.HashMap;

/** Key/value payload of an event. */
public class FunEventData extends HashMap<String, Object> {
}
