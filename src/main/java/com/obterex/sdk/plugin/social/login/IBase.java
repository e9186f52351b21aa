/*
 * JSON initialisation contract extended by both share and login interfaces.
 */
package com.obterex.sdk.plugin.social.login;

import org.json.JSONObject;

public interface IBase {
    void init(JSONObject config);
}
