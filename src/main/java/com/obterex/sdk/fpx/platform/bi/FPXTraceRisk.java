package com.obterex.sdk.fpx.platform.bi;

import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.platform.info.pay.FpxOrderInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Records the pay steps (products loaded, purchase consumed, pay ended) as log-agent events
 * "pay_init", "pay_consume" and "pay_end" (tag "risk"), with the pay channel.
 */
public class FPXTraceRisk {
    private static final FPXTraceRisk sInstance = new FPXTraceRisk();

    /** The pay channel the events name, set by the platform plugin. */
    public String channel = "";

    public static FPXTraceRisk getInstance() {
        return sInstance;
    }

    public void payInit(String status, int code, String msg) {
        trace("pay_init", status, code, msg, null);
    }

    public void payConsume(String status, int code, String msg, FpxOrderInfo order) {
        trace("pay_consume", status, code, msg, order);
    }

    public void payEnd(String status, int code, String msg, FpxOrderInfo order) {
        trace("pay_end", status, code, msg, order);
    }

    private void trace(String step, String status, int code, String msg, FpxOrderInfo order) {
        Map<String, Object> details = new HashMap<>();
        details.put("channel", channel);
        details.put("status", status);
        details.put("code", code);
        details.put("msg", msg);
        if (order != null) {
            details.put("order_id", order.getOrderId());
            details.put("product_id", order.getProductId());
            details.put("amount", order.getAmount());
            details.put("currency", order.getCurrency());
        }
        FPXLogAgent.getInstance().traceEvent(step, "risk", details);
    }
}
