package com.obterex.sdk.img_loader;

import android.content.Context;

import com.milavia.sdk.base.FunSdk;

import java.io.File;

/**
 * The default disk cache: the app's cache directory, folder "fp_img_loader".
 */
class DefCacheImpl extends BaseCache {

    @Override
    protected File getCacheDir() {
        Context context = FunSdk.getAppContext();
        return context == null ? null : new File(context.getCacheDir(), "fp_img_loader");
    }
}
