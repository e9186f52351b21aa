package com.obterex.sdk.bi.bean;

/** An event kept in the cache table before it is reported (BIReport.preEvent). */
public class ReportCacheEvent {
    private final String eventName;
    private final String eventData;

    public ReportCacheEvent(String eventName, String eventData) {
        this.eventName = eventName;
        this.eventData = eventData;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventData() {
        return eventData;
    }
}
