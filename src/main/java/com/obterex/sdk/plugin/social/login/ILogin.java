/*
 * Login contract: configured through IBase, then logs in reporting via LoginCallback.
 */
package com.obterex.sdk.plugin.social.login;

public interface ILogin extends IBase {
    void login(LoginCallback callback);
}
