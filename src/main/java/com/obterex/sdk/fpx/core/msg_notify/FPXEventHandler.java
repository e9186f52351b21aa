/*
 * Events are built with EventBuilder, which collects a tag and data entries. post copies them into
 * one FunEvent that every handler in HANDLERS receives in turn. Handlers are added with register
 * and are kept for the life of the process.
 */
package com.obterex.sdk.fpx.core.msg_notify;

import com.milavia.sdk.base.event_dispatch.FunEvent;
import com.milavia.sdk.base.event_dispatch.FunEventHandler;
import com.milavia.sdk.base.log.FunLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-SDK event bus: post() hands the event to every registered handler, on the posting thread, in
 * registration order. A handler that throws is logged and the others still run.
 */
public final class FPXEventHandler {
    /**
     * A copy-on-write list, so a register during a post does not disturb the running loop, which
     * sees only the handlers present when it began.
     */
    private static final List<FunEventHandler> HANDLERS = new CopyOnWriteArrayList<>();

    private FPXEventHandler() {
    }

    public static void register(FunEventHandler handler) {
        // A handler already present by equals is ignored, so registering it twice still delivers
        // each event to it once.
        if (handler != null && !HANDLERS.contains(handler)) {
            HANDLERS.add(handler);
        }
    }

    public static EventBuilder buildEvent() {
        return new EventBuilder();
    }

    public static final class EventBuilder {
        private String mTag;
        private final Map<String, Object> mData = new HashMap<>();

        public EventBuilder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public EventBuilder putAll(Map<String, ?> data) {
            if (data != null) {
                // Later keys overwrite earlier ones; a null map adds nothing.
                mData.putAll(data);
            }
            return this;
        }

        public void post() {
            final String tag = mTag;
            // Copied so that later builder changes do not reach an event already posted; all
            // handlers share this one map, so a change by one is seen by the next.
            final Map<String, Object> data = new HashMap<>(mData);
            FunEvent event = new FunEvent() {
                @Override
                public String tag() {
                    return tag;
                }

                @Override
                public Map<String, Object> data() {
                    return data;
                }
            };
            FunLog.d("[FPXEventHandler] post " + tag + " to " + HANDLERS.size() + " handler(s)");
            for (FunEventHandler handler : HANDLERS) {
                try {
                    handler.onEvent(event);
                } catch (Exception e) {
                    FunLog.e("[FPXEventHandler] handler failed on " + tag, e);
                }
            }
        }
    }
}
