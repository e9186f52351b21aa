/*
 * Backend helper for sharing, built on FPShareSDK's ConfigBean. imageConfig turns that config into
 * an Image.Config on each call and returns null when no base URL is set; both public entry points
 * then report a failure instead of sending anything. uploadFile chains the uploads recursively
 * from Uploader's callback, and the growing done list serves as both the result and the index of
 * the next file. getShareInfo signs a JSON POST with the same Image.Config and passes the reply to
 * the listener.
 */
package com.obterex.fpsharesdk.http;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.fpsharesdk.FPShareSDK;
import com.obterex.fpsharesdk.bean.ConfigBean;
import com.obterex.sdk.upload.FunUploadListener;
import com.obterex.sdk.upload.Uploader;
import com.obterex.sdk.upload.bean.FPUploadFile;
import com.obterex.sdk.upload.image.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Share backend: uploads images to the upload server and asks the share server for the page that
 * shows an uploaded image. Listeners are called on the UI thread.
 */
public final class ApiManager {

    private ApiManager() {
    }

    public interface OnGetShareListener {
        void onGetShareFinish(JSONObject data);

        void onGetShareFail(int code, String msg);
    }

    /**
     * Uploads the files one after another; the first failure stops the rest.
     */
    public static void uploadFile(List<String> imagePaths, FunUploadListener listener) {
        Image.Config cfg = imageConfig();
        if (cfg == null) {
            ThreadUtil.runOnUI(() -> listener.onFail("share config is missing"));
            return;
        }
        // The done list starts empty, and its size doubles as the index of the next path to
        // upload.
        uploadNext(cfg, imagePaths, new ArrayList<>(), listener);
    }

    private static void uploadNext(Image.Config cfg, List<String> paths, List<FPUploadFile> done, FunUploadListener listener) {
        // This is the base case, reached when all paths are uploaded. An empty path list completes
        // at once with an empty result.
        if (done.size() == paths.size()) {
            ThreadUtil.runOnUI(() -> listener.onComplete(done));
            return;
        }
        String path = paths.get(done.size());
        File file = new File(path);
        // A missing path or a directory ends the whole batch. Files already uploaded stay in done,
        // but they are not passed to onFail.
        if (!file.isFile()) {
            ThreadUtil.runOnUI(() -> listener.onFail("file not found: " + path));
            return;
        }
        // The next uploadNext call happens inside this callback, on whatever thread Uploader calls
        // back on, so only one upload runs at a time.
        Uploader.uploadImage(cfg, file, (result, code, msg, data) -> {
            if (!result) {
                ThreadUtil.runOnUI(() -> listener.onFail("upload failed, code: " + code + ", msg: " + msg));
                return;
            }
            done.add(new FPUploadFile(path, data.optString("url")));
            // This is the fraction of files done. With 4 paths, after the second upload progress
            // is 2 / 4 = 0.5; the cast keeps integer division from truncating it to 0.
            double progress = (double) done.size() / paths.size();
            ThreadUtil.runOnUI(() -> listener.process(progress));
            uploadNext(cfg, paths, done, listener);
        });
    }

    /**
     * Asks the share server for the page of an uploaded image; the finish listener gets the
     * reply's "data" object (holding "share_url").
     */
    public static void getShareInfo(String cdnUrl, OnGetShareListener listener) {
        Image.Config cfg = imageConfig();
        if (cfg == null) {
            ThreadUtil.runOnUI(() -> listener.onGetShareFail(-1, "share config is missing"));
            return;
        }
        ConfigBean bean = FPShareSDK.Instance().configBean;
        JSONObject json = new JSONObject();
        FunJson.put(json, "app_id", bean.getAppId());
        FunJson.put(json, "channel", bean.getChannel());
        FunJson.put(json, "lang", bean.getLang());
        FunJson.put(json, "is_cn", bean.getIsCN());
        FunJson.put(json, "image_url", cdnUrl);
        FunJson.put(json, "title", bean.getTitle());
        FunJson.put(json, "description", bean.getDescription());
        // Seconds since the epoch. The same value feeds both the Authorization signature and the
        // Timestamp header, so both carry one value.
        long timestamp = System.currentTimeMillis() / 1000;
        String base = bean.getBaseUrl();
        // The base URL and the path are joined with exactly one slash: a base of x or of x/ both
        // end as x/api/share/page.
        FunHttpHelper.send(new FunRequest.Builder()
                .url(base + (base.endsWith("/") ? "" : "/") + "api/share/page")
                .addHeader("Authorization", cfg.author(timestamp))
                .addHeader("Timestamp", Long.toString(timestamp))
                .addHeader("X-Upload-AppID", cfg.appId)
                .timeout(10000)
                .post(FunRequestBody.createJsonBody(json.toString()))
                .toUIThread()
                .build(), new FunCallback() {
            @Override
            public void onResponse(FunResponse resp) {
                FunLog.i("ApiManager.getShareInfo.resp: {0}", resp.bodyString());
                JSONObject body = resp.bodyJson();
                // A body that is not JSON, or that has no code field, counts as code -1 and fails.
                // A code-0 reply without a data object passes null to onGetShareFinish.
                int code = body == null ? -1 : body.optInt("code", -1);
                if (code == 0) {
                    listener.onGetShareFinish(body.optJSONObject("data"));
                } else {
                    // With no JSON body, the response's own message is reported; otherwise the
                    // server's msg is used.
                    listener.onGetShareFail(code, body == null ? resp.msg() : body.optString("msg"));
                }
            }

            @Override
            public void onFailure(FunHttpException ex) {
                FunLog.w("ApiManager.getShareInfo.fail: {0}", ex.httpInfo(), ex);
                listener.onGetShareFail(ex.httpCode(), ex.httpInfo());
            }
        });
    }

    private static Image.Config imageConfig() {
        ConfigBean bean = FPShareSDK.Instance().configBean;
        // A null config or an empty base URL means sharing is not configured. ConfigBean reads a
        // missing baseUrl as an empty string, so isEmpty covers that case too.
        if (bean == null || bean.getBaseUrl().isEmpty()) {
            return null;
        }
        Image.Config cfg = new Image.Config();
        cfg.baseUrl = bean.getBaseUrl();
        cfg.appId = bean.getAppId();
        cfg.appKey = bean.getAppKey();
        return cfg;
    }
}
