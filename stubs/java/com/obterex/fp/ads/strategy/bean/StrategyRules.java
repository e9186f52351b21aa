/*
 * Stand-in for the ad-strategy SDK (com.obterex.fp.ads.strategy): the rules the strategy service
 * answers (whether payments go through the strategy, and for how many days it reports).
 */
package com.obterex.fp.ads.strategy.bean;

public class StrategyRules {
    private final boolean payUseStrategy;
    private final int callbackDays;

    public StrategyRules(boolean payUseStrategy, int callbackDays) {
        this.payUseStrategy = payUseStrategy;
        this.callbackDays = callbackDays;
    }

    public boolean isPayUseStrategy() {
        return payUseStrategy;
    }

    public int getCallbackDays() {
        return callbackDays;
    }
}
