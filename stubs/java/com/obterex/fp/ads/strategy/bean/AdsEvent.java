/*
 * Stand-in for the ad-strategy SDK (com.obterex.fp.ads.strategy): one attributed event the
 * strategy hands back to the app (a purchase carries its product, currency and price).
 */
package com.obterex.fp.ads.strategy.bean;

import java.util.Map;

public class AdsEvent {
    private final boolean purchase;
    private final Map<String, Object> paramMap;

    public AdsEvent(boolean purchase, Map<String, Object> paramMap) {
        this.purchase = purchase;
        this.paramMap = paramMap;
    }

    public boolean isPurchase() {
        return purchase;
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    @Override
    public String toString() {
        return "AdsEvent{purchase=" + purchase + ", params=" + paramMap + "}";
    }
}
