package com.obterex.sdk.account.impl;

import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

/**
 * The account settings of fpx_config.json: "default_login_type" in fpx_config ("email" or
 * "phone"), and the account server under http_domain "account".
 */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();

    public static ConfigManager getInstance() {
        return instance;
    }

    /**
     * Email when the setting is absent; null when it names no known type.
     */
    public ConstantInternal.LoginType getDefaultLoginType() {
        Object type = BaseWrapperManager.getInstance().getFpxConfig("default_login_type");
        if (type == null) {
            return ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL;
        }
        return ConstantInternal.LoginType.of(String.valueOf(type));
    }

    public String getServerUrl() {
        return BaseWrapperManager.getInstance().getHttpDomainUrl("account");
    }
}
