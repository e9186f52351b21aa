package com.obterex.sdk.bi.bean;

/**
 * One BI event: its name, its data (one line of the batch sent to the log server) and whether it
 * is sent at once or with the next periodic round. id is its row in the report table once stored.
 */
public class ReportEvent {
    private long id;
    private final String eventName;
    private final String eventData;
    private final boolean immediately;

    public ReportEvent(String eventName, String eventData, boolean immediately) {
        this.eventName = eventName;
        this.eventData = eventData;
        this.immediately = immediately;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventData() {
        return eventData;
    }

    public boolean isImmediately() {
        return immediately;
    }

    @Override
    public String toString() {
        return eventName + ":" + eventData;
    }
}
