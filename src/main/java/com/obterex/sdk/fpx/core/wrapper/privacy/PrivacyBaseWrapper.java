package com.obterex.sdk.fpx.core.wrapper.privacy;

import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;

import java.util.Map;

/**
 * The privacy module's wrapper as FPXLaunchActivity sees it: init shows the privacy step and
 * answers whether the user agreed.
 */
public abstract class PrivacyBaseWrapper extends BaseCoreWrapper {

    public interface Callback {
        void onResult(boolean agree);
    }

    public abstract void init(Map<String, String> params, Callback callback);
}
