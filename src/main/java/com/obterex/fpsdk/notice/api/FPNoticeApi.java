/*
 * Runs the announcement query for FPNoticeSDK. It merges the SDK's stored config with the caller's
 * values into JSON params. It then signs the params and posts them to apiUrl plus "/sdk/announce",
 * and turns every outcome into a JSONObject for the LoadCallback. send wraps the HTTP call to emit
 * a "traceRum" monitoring event with latency and sizes before it forwards the result. Transport
 * failures and non-successful responses become {"code":-1000,...} and are delivered on the HTTP
 * callback thread. Parsed bodies are delivered on the UI thread. FPNoticeSDK.initWithBaseUrl must
 * have run first.
 */
package com.obterex.fpsdk.notice.api;

import android.os.SystemClock;
import android.text.TextUtils;

import com.milavia.sdk.base.event_notify.FunNotify;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.AppUtils;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.fpsdk.notice.FPNoticeSDK;
import com.obterex.fpsdk.notice.interfaces.LoadCallback;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class FPNoticeApi {

  /**
   * Appended to apiUrl for the request. It also names the monitoring service "notice-announce"
   * through getServiceName.
   */
  private static final String IS_SHOW = "/sdk/announce";

  public FPNoticeApi() {}

  public void isShowWithType(
      String type,
      String userId,
      String serverId,
      String roleId,
      String lang,
      String level,
      LoadCallback<JSONObject> onLoadCallback) {
    JSONObject params = new JSONObject();
    FunJson.put(params, "country", Locale.getDefault().getCountry());
    FunJson.put(params, "os", "android");
    FunJson.put(params, "game_project", FPNoticeSDK.getInstance().appId);
    FunJson.put(params, "channel", FPNoticeSDK.getInstance().channel);
    FunJson.put(params, "sub_channel", FPNoticeSDK.getInstance().subChannel);
    // An empty lang falls back to the device locale language. A null lang throws here.
    if (lang.isEmpty()) {
      FunJson.put(params, "lang", FunLanguageUtils.getLocaleLang());
    } else {
      FunJson.put(params, "lang", lang);
    }
    FunJson.put(
        params, "version", AppUtils.getVersionName(FPNoticeSDK.getInstance().mContext));
    // A non-numeric type throws NumberFormatException before anything is sent.
    FunJson.put(params, "type", Integer.parseInt(type));
    FunJson.put(params, "account_id", userId);
    FunJson.put(params, "server_id", serverId);
    FunJson.put(params, "role_id", roleId);
    FunJson.put(params, "role_level", level);
    // Unix seconds, for example 12345678 ms becomes 12345.
    FunJson.put(params, "timestamp", System.currentTimeMillis() / 1000);
    FunJson.put(params, "sdk_version", FPNoticeSDK.VERSION);
    FunJson.put(params, "country", Locale.getDefault().getCountry());

    FunRequest request =
        FPNoticeApi.buildAccountRequest(IS_SHOW, params);
    send(
        IS_SHOW,
        request,
        new FunCallback() {

          // The code -1000 makes FPNoticeSDK's code-0 check fail, so its caller gets false.
          @Override
          public void onFailure(FunHttpException e) {
            JSONObject jo = new JSONObject();
            FunJson.put(jo, "code", -1000);
            FunJson.put(jo, "msg", "http request failure [" + e.getMessage() + "]");
            if (onLoadCallback != null) {
              onLoadCallback.onCallback(jo);
            }
            FunLog.w("[FPCmsApi|askRequiredQuestionnaire] failure, {0}", e.httpInfo());
          }

          @Override
          public void onResponse(FunResponse response) {
            // A non-successful HTTP status is reported the same way as a transport failure.
            if (!response.isSuccessful()) {
              FunLog.w(
                  "[FPCmsApi|askRequiredQuestionnaire] response error: {0}:{1}",
                  response.httpCode(), response.msg());
              JSONObject jo = new JSONObject();
              FunJson.put(jo, "code", -1000);
              FunJson.put(jo, "msg", "http request failure [" + response.msg() + "]");
              if (onLoadCallback != null) {
                onLoadCallback.onCallback(jo);
              }
              return;
            }

            String body = response.bodyString();
            FunLog.i("[FPCmsApi|askRequiredQuestionnaire] body: {0}", body);
            // Only the parsed body is posted to the UI thread.
            final JSONObject json = FunJson.toJObject(body);
            ThreadUtil.runOnUI(
                () -> {
                  if (onLoadCallback != null) {
                    onLoadCallback.onCallback(json);
                  }
                });
          }
        });
  }

  /**
   * Builds the POST to apiUrl plus the path, with a 10000 ms timeout. FPRequestHelper signs the
   * request over the exact params text.
   */
  private static FunRequest buildAccountRequest(String api, JSONObject params) {
    final String accountSystemUrl = FPNoticeSDK.getInstance().apiUrl;
    return FPRequestHelper.buildAesRequestBuilder(accountSystemUrl + api, params)
        .timeout(10000)
        .build();
  }

  /**
   * Duration comes from elapsedRealtime, which is not affected by wall-clock changes. The
   * wall-clock start time is used only for the two timestamps.
   */
  private void send(String api, FunRequest request, FunCallback callback) {
    long requestStartRealTime = SystemClock.elapsedRealtime();
    long requestTime = System.currentTimeMillis();
    final String serviceName = getServiceName(api);
    FunHttpHelper.send(
        request,
        new FunCallback() {
          @Override
          public void onResponse(FunResponse response) {
            long duration = SystemClock.elapsedRealtime() - requestStartRealTime;
            long requestSize = 0L;
            // A request without a body counts as size 0.
            if (request.body() != null) {
              requestSize = request.body().contentLength();
            }
            String eventName = "service_monitoring";
            String tag = "rum";
            Map<String, Object> details = new HashMap<>();
            details.put("service_name", serviceName);
            details.put("protocol", "http");
            details.put("http_url", FPNoticeSDK.getInstance().apiUrl + api);
            details.put("http_status", response.httpCode());
            details.put("http_latency", duration);
            details.put("request_size", requestSize);
            details.put("response_size", response.bodyContentLength());
            details.put("request_ts", requestTime);
            // Derived rather than read again, for example a start of 1000 plus a duration of 250
            // gives 1250.
            details.put("received_ts", requestTime + duration);
            Map<String, Object> params = new HashMap<>();
            params.put("details", details);
            params.put("eventName", eventName);
            params.put("tag", tag);
            FunNotify.SendEvent("traceRum", params);
            // The monitoring event is sent before the caller's callback runs.
            callback.onResponse(response);
          }

          @Override
          public void onFailure(FunHttpException ex) {
            long duration = SystemClock.elapsedRealtime() - requestStartRealTime;
            long requestSize = 0L;
            if (request.body() != null) {
              requestSize = request.body().contentLength();
            }
            String eventName = "service_monitoring";
            String tag = "rum";
            Map<String, Object> details = new HashMap<>();
            details.put("service_name", serviceName);
            details.put("protocol", "http");
            details.put("http_url", FPNoticeSDK.getInstance().apiUrl + api);
            details.put("http_status", ex.httpCode());
            details.put("http_latency", duration);
            details.put("request_size", requestSize);
            // A failed request has no response body, so its size is recorded as 0.
            details.put("response_size", 0);
            details.put("request_ts", requestTime);
            details.put("received_ts", requestTime + duration);
            Map<String, Object> params = new HashMap<>();
            params.put("details", details);
            params.put("eventName", eventName);
            params.put("tag", tag);
            FunNotify.SendEvent("traceRum", params);
            callback.onFailure(ex);
          }
        });
  }

  /**
   * Uses the last path segment. "/sdk/announce" splits into "", "sdk" and "announce", giving
   * "notice-announce". A trailing slash is dropped by split, so "/sdk/" gives "notice-sdk". An
   * empty or null api, or "/" (which splits to nothing), gives "".
   */
  private static String getServiceName(String api) {
    if (!TextUtils.isEmpty(api)) {
      String[] results = api.split("/");
      if (results.length > 0) {
        return "notice" + "-" + results[results.length - 1];
      }
    }
    return "";
  }
}
