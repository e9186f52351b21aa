package com.obterex.fpsdk.notice.api;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.obterex.fpsdk.notice.FPNoticeSDK;

import org.json.JSONObject;

public final class FPRequestHelper {

  /**
   * Builds a JSON POST signed over the exact body text in the AUTH header, so the body must not
   * change after signing. Sec-Tag is appId plus "-v1".
   */
  public static FunRequest.Builder buildAesRequestBuilder(String url, JSONObject portObj) {
    final String paramsText = portObj.toString();
    FunLog.d("[FPRequestHelper|buildAesRequestBuilder] paramsText:[{0}]", paramsText);
    FunRequestBody body = FunRequestBody.createJsonBody(paramsText);
    return new FunRequest.Builder()
        .url(url)
        .post(body)
        .addHeader("AUTH", FunEncrypt.hmacSHA256Encrypt("YOUR_HMAC_KEY", paramsText))
        .addHeader(
            "Sec-Tag",
            FPNoticeSDK.getInstance().appId + "-v1");
  }
}
