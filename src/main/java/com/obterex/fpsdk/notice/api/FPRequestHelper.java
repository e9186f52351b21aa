package com.obterex.fpsdk.notice.api;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.fpsdk.notice.FPNoticeSDK;

import org.json.JSONObject;

public final class FPRequestHelper {

  /**
   * Builds a JSON POST signed over the exact body text in the AUTH header, so the body must not
   * change after signing. The key is the app's string resource fp_notice__hmac_key. Sec-Tag is
   * appId plus "-v1".
   */
  public static FunRequest.Builder buildAesRequestBuilder(String url, JSONObject params) {
    final String paramsText = params.toString();
    FunLog.d("[FPRequestHelper|buildAesRequestBuilder] paramsText:[{0}]", paramsText);
    FunRequestBody body = FunRequestBody.createJsonBody(paramsText);
    return new FunRequest.Builder()
        .url(url)
        .post(body)
        .addHeader("AUTH", FunEncrypt.hmacSHA256Encrypt(FunResUtil.getString("fp_notice__hmac_key"), paramsText))
        .addHeader(
            "Sec-Tag",
            FPNoticeSDK.getInstance().appId + "-v1");
  }
}
