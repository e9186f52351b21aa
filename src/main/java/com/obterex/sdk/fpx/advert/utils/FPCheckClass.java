/*
 * Reports whether optional classes are present at runtime by trying to load them by name, so
 * callers can branch on which modules were packaged with the app.
 */
package com.obterex.sdk.fpx.advert.utils;

/**
 * @ClassName FPCheckClass
 */
public class FPCheckClass {
    /**
     * Public and non-final, so any caller can replace the class name stored here.
     */
    public static String attributionClassPath = "com.obterex.sdk.fpx.attribution.AttributionAdvert";

    /**
     * 检测是否存在广告聚合类
     *
     * @return true存在，false不存在
     */
    public static boolean isStrategyExist() {
        return isClassExist("com.obterex.fp.ads.strategy.FPAdsStrategy");
    }

    /**
     * 检测是否存在oaid类
     *
     * @return true存在，false不存在
     */
    public static boolean isOaidExist() {
        return isClassExist("com.bun.miitmdid.core.MdidSdkHelper");
    }

    /**
     * 检测类是否存在
     *
     * @param className 类名
     * @return true存在，false不存在
     */
    public static boolean isClassExist(String className) {
        try {
            // A successful load also initializes the class; only ClassNotFoundException is turned
            // into false, so other loading errors still propagate.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
