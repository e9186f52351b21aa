package com.obterex.sdk.fpx.core.utils;

/** Whether the launch activity has already run the advert preInit (after privacy consent). */
public final class FunSdkUtils {
    private static volatile boolean sPreload;

    private FunSdkUtils() {
    }

    public static boolean hasPreload() {
        return sPreload;
    }

    public static void setPreload(boolean preload) {
        sPreload = preload;
    }
}
