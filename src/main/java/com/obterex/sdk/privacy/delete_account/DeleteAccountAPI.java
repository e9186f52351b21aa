package com.obterex.sdk.privacy.delete_account;

import android.net.Uri;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.privacy.PrivacyInternal;

import org.json.JSONObject;

/**
 * Requests to the privacy server. The attached server URL is the delete account page, so the API
 * paths go to its scheme, host and port.
 */
public final class DeleteAccountAPI {
    /** Cancels the pending deletion of an account. */
    static final String RELIEVE_ACCOUNT = "/api/privacy/relieve_account";

    private DeleteAccountAPI() {
    }

    public static FunRequest buildAccountRequest(String apiPath, JSONObject params) {
        String paramsText = params.toString();
        // Params are not logged: the relieve call carries the session key.
        FunLog.d("[DeleteAccountAPI] request {0}", apiPath);
        return new FunRequest.Builder()
                .url(serverOrigin(PrivacyInternal.Impl.mBaseUrl) + apiPath)
                .post(FunRequestBody.createJsonBody(paramsText))
                .timeout(10000)
                .build();
    }

    static String serverOrigin(String baseUrl) {
        if (baseUrl == null || baseUrl.isEmpty()) {
            return "";
        }
        Uri uri = Uri.parse(baseUrl);
        return uri.getScheme() + "://" + uri.getEncodedAuthority();
    }
}
