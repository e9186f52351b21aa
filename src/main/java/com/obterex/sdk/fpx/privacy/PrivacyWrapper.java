package com.obterex.sdk.fpx.privacy;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.fpx.core.utils.StringUtil;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;
import com.obterex.sdk.fpx.core.wrapper.privacy.PrivacyBaseWrapper;
import com.obterex.sdk.privacy.FPPrivacy;

import org.json.JSONObject;

import java.util.Map;

/**
 * Joins the launch screen's privacy step to FPPrivacy. Its "privacy" config entry holds
 * "server_url" (the delete account page on the privacy server) and the default links
 * "privacy_policy_url", "user_agreement_url", "children_url", "third_sdk_url", "secrecy_url";
 * app, channel, sub-channel and package ids come from "fpx_config".
 */
public final class PrivacyWrapper extends PrivacyBaseWrapper {
    private static final PrivacyWrapper INSTANCE = new PrivacyWrapper();

    private PrivacyWrapper() {
    }

    public static PrivacyWrapper getInstance() {
        return INSTANCE;
    }

    /**
     * Attaches FPPrivacy (here, not at attachBaseContext: it needs the launch activity) and opens
     * the consent; the answer goes to the callback.
     */
    @Override
    public void init(Map<String, String> params, Callback callback) {
        JSONObject config = FunJson.toJObject(mConfig);
        BaseWrapperManager manager = BaseWrapperManager.getInstance();
        FPPrivacy.attach(fpxConfig(manager, "app_id"), FunJson.optString(config, "server_url"),
                fpxConfig(manager, "channel_id"), fpxConfig(manager, "sub_channel_id"),
                fpxConfig(manager, "package_id"));
        FPPrivacy.setDefaultUrl(FunJson.optString(config, "privacy_policy_url"),
                FunJson.optString(config, "user_agreement_url"),
                FunJson.optString(config, "children_url"),
                FunJson.optString(config, "third_sdk_url"),
                FunJson.optString(config, "secrecy_url"));
        FPPrivacy.openPrivacy(callback::onResult);
    }

    private static String fpxConfig(BaseWrapperManager manager, String key) {
        return StringUtil.toString(manager.getFpxConfig(key));
    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        return null;
    }

    @Override
    public String getWrapperName() {
        return "privacy";
    }

    @Override
    public String getWrapperVersion() {
        return "1.16.0";
    }

    @Override
    public Object callFunction(String name, Map<String, Object> params) {
        FunLog.w("[PrivacyWrapper] unknown function: " + name);
        return null;
    }
}
