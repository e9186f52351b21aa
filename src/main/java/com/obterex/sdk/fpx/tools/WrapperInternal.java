package com.obterex.sdk.fpx.tools;

import android.content.Intent;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;
import com.obterex.sdk.fpx.tools.ScreenShot.ScreenShotHelper;
import com.obterex.sdk.tool.util.PermissionUtils;

import org.json.JSONObject;

import java.util.Map;

/**
 * The tools module's functions (reached by name through FPX.call("tools", ...)) and its lifecycle
 * part. On init it asks the "tools" server for the client's IP info and keeps it.
 */
public class WrapperInternal extends WrapperLifecycleTemplate {
    static final String IP_INFO_PATH = "/api/tools/client_ip";

    private volatile JSONObject mClientIPInfo;

    /**
     * Asks the server for the client's IP info and keeps it; with report, the answer (or the
     * error) also goes to the game as tools/getClientIPInfo.
     */
    public void getClientIPInfo(Map<String, Object> params, final boolean report) {
        String domain = BaseWrapperManager.getInstance().getHttpDomainUrl("tools");
        if (domain.isEmpty()) {
            FunLog.e("[tools] no http_domain for tools, client IP info not requested");
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("app_id", String.valueOf(BaseWrapperManager.getInstance().getFpxConfig("app_id")));
        } catch (Exception ignored) {
        }
        FunRequest request = new FunRequest.Builder()
                .url(domain + IP_INFO_PATH)
                .post(FunRequestBody.createJsonBody(body.toString()))
                .timeout(10000)
                .build();
        FunHttpHelper.send(request, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                JSONObject json = response.isSuccessful() ? response.bodyJson() : null;
                JSONObject data = json == null ? null : json.optJSONObject("data");
                if (json != null && json.optInt("code") == 1 && data != null) {
                    mClientIPInfo = data;
                    FunLog.i("[tools] client IP info: " + data);
                    if (report) {
                        BaseWrapperManager.getInstance().wrapperCallback("tools", "getClientIPInfo", 1, "ok", data);
                    }
                } else {
                    FunLog.w("[tools] client IP info failed: " + response.httpCode() + " " + response.bodyString());
                    if (report) {
                        BaseWrapperManager.getInstance().wrapperCallback("tools", "getClientIPInfo", -1,
                                "http " + response.httpCode(), null);
                    }
                }
            }

            @Override
            public void onFailure(FunHttpException e) {
                FunLog.w("[tools] client IP info failed: " + e);
                if (report) {
                    BaseWrapperManager.getInstance().wrapperCallback("tools", "getClientIPInfo", -1, e.getMessage(), null);
                }
            }
        });
    }

    /** The kept IP info as JSON text; when none is kept yet, asks again and reports the answer. */
    public String getClientIPInfo(Map<String, Object> params) {
        JSONObject info = mClientIPInfo;
        if (info == null) {
            getClientIPInfo(params, true);
            return "";
        }
        return info.toString();
    }

    /** Watches for screenshots (after the image permission); each one is reported as tools/screenShot. */
    public void registerScreenShot(Map<String, Object> params) {
        ScreenShotHelper.getInstance().registerScreenShotListener(this::reportScreenShot);
    }

    /** Captures the current activity; reported as tools/screenShot like a user's screenshot. */
    public void screenShot(Map<String, Object> params) {
        ScreenShotHelper.getInstance().screenShot();
    }

    private void reportScreenShot(String path) {
        JSONObject data = new JSONObject();
        try {
            data.put("path", path);
        } catch (Exception ignored) {
        }
        BaseWrapperManager.getInstance().wrapperCallback("tools", "screenShot", 1, "ok", data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ScreenShotHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
