package com.obterex.sdk.plugin.social.login;

/**
 * Receives the outcome of ILogin.login.
 */
public interface LoginCallback {
}
