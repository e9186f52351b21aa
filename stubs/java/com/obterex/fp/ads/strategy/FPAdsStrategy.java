/*
 * Stand-in for the ad-strategy SDK (com.obterex.fp.ads.strategy): init records its settings in
 * the Android log (tag "FPAdsStrategy") and, like a plain strategy service, answers on a worker
 * thread with rules that send payments through the strategy and report for 30 days. It reports
 * no attributed events.
 */
package com.obterex.fp.ads.strategy;

import android.util.Log;

import com.obterex.fp.ads.strategy.bean.AdsEvent;
import com.obterex.fp.ads.strategy.bean.InitConfig;
import com.obterex.fp.ads.strategy.bean.StrategyRules;

import java.util.List;

public final class FPAdsStrategy {
    private static final String TAG = "FPAdsStrategy";

    private FPAdsStrategy() {
    }

    public interface AdsEventCallback {
        void onStrategyRules(int code, String msg, StrategyRules rules);

        void onEvent(List<AdsEvent> events);
    }

    public static void init(InitConfig config, AdsEventCallback callback) {
        Log.i(TAG, "init " + config);
        new Thread(() -> callback.onStrategyRules(0, "ok", new StrategyRules(true, 30)), "FPAdsStrategy").start();
    }
}
