/*
 * Uploads an image file as a signed multipart POST and reports the outcome to an optional
 * callback. Both methods take the current time in seconds, sign the request with the config's
 * author method using that same value, and send it through FunHttpHelper. The response JSON's code
 * field then decides success. Avatar uploads also carry account, channel, role, server and payload
 * fields and allow 30 seconds. Plain image uploads send only the file, allow 60 seconds and also
 * need a non-empty data object.
 */
package com.obterex.sdk.upload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunMultiFormBody;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.upload.avatar.Avatar;
import com.obterex.sdk.upload.image.Image;

import java.io.File;

import org.json.JSONObject;

public final class Uploader {

    public static void uploadAvatar(@NonNull Avatar.Config cfg, @NonNull File file, @Nullable Avatar.Callback listener) {
        FunLog.i("Uploader.uploadAvatar -> {0}; file: {1}", cfg, file);

        // Seconds, not milliseconds; the one value feeds both the signature and the Timestamp
        // header, so the two always agree.
        final long timestamp = System.currentTimeMillis() / 1000;

        FunMultiFormBody body = new FunMultiFormBody.Builder()
                .add("account_id", cfg.accountId)
                .add("channel_id", cfg.channelId)
                .add("role_id", cfg.roleId)
                .add("server_id", cfg.serverId)
                .add("payload", cfg.payload())
                .addFile("image", file, FunMultiFormBody.FileContentType.IMAGE)
                .build();
        FunHttpHelper.send(false, new FunRequest.Builder()
                .addHeader("Authorization", cfg.author(timestamp))
                .addHeader("Timestamp", Long.toString(timestamp))
                .addHeader("X-Upload-AppID", cfg.appId)
                .url(cfg.uploadAvatar())
                .timeout(1000 * 30)
                .post(body)
                .build(), new FunCallback() {
            @Override
            public void onResponse(FunResponse resp) {
                FunLog.i("Uploader.uploadAvatar.resp: {0}", resp.bodyString());
                JSONObject body = resp.bodyJson();
                // A missing or non-numeric code becomes -1 and so counts as failure; only 0 is
                // success.
                int code = body.optInt("code", -1);
                String msg = body.optString("msg");
                // The result is judged by code only
                if (listener != null) {
                    listener.onResult(code == 0, code, msg);
                }
            }

            @Override
            public void onFailure(FunHttpException ex) {
                // Transport and HTTP errors report false, with the exception's HTTP code and info
                // standing in for a server code and msg.
                FunLog.w("Uploader.uploadAvatar.fail: {0}", ex.httpInfo(), ex);
                if (listener != null) {
                    listener.onResult(false, ex.httpCode(), ex.httpInfo());
                }
            }
        });
    }

    public static void uploadImage(@NonNull Image.Config cfg, @NonNull File file, @Nullable Image.Callback listener) {
        FunLog.i("Uploader.uploadImage -> {0}; file: {1}", cfg, file);

        final long timestamp = System.currentTimeMillis() / 1000;

        FunMultiFormBody body = new FunMultiFormBody.Builder()
                .addFile("image", file, FunMultiFormBody.FileContentType.IMAGE)
                .build();
        FunHttpHelper.send(false, new FunRequest.Builder()
                .addHeader("Authorization", cfg.author(timestamp))
                .addHeader("Timestamp", Long.toString(timestamp))
                .addHeader("X-Upload-AppID", cfg.appId)
                .url(cfg.uploadImage())
                .timeout(1000 * 60)
                .post(body)
                .build(), new FunCallback() {
            @Override
            public void onResponse(FunResponse resp) {
                FunLog.i("Uploader.uploadImage.resp: {0}", resp.bodyString());
                JSONObject body = resp.bodyJson();
                int code = body.optInt("code", -1);
                String msg = body.optString("msg");
                JSONObject data = body.optJSONObject("data");
                if (listener != null) {
                    // Success needs code 0 and a data object with at least one key, so
                    // {"code":0,"data":{}} still reports false; data is passed on either way.
                    listener.onResult(code == 0 && data != null && data.length() > 0, code, msg, data);
                }
            }

            @Override
            public void onFailure(FunHttpException ex) {
                FunLog.w("Uploader.uploadImage.fail: {0}", ex.httpInfo(), ex);
                if (listener != null) {
                    listener.onResult(false, ex.httpCode(), ex.httpInfo(), null);
                }
            }
        });
    }

}
