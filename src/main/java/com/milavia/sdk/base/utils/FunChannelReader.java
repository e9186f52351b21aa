package com.milavia.sdk.base.utils;

/** Channel codes from the manifest meta-data ("fun_sub_channel_code", "fun_tt_channel_code"); empty when absent. */
public final class FunChannelReader {
    private FunChannelReader() {
    }

    public static String getSubChannelCode() {
        return FunAppMeta.get().getString("fun_sub_channel_code", "");
    }

    public static String getTTChannelCode() {
        return FunAppMeta.get().getString("fun_tt_channel_code", "");
    }
}
