/*
 * Holds the process-wide device-fingerprint state: a token from the SmAntiFraud library, a device
 * id obtained by exchanging that token with a server, and the listeners to notify.
 * initDeviceFinger starts OAID retrieval, replays any token and id cached in shared preferences,
 * and starts SmAntiFraud. Its success callback persists the new token, notifies listeners and
 * calls decDeviceToken, whose response persists and announces the id. Both values pass through
 * callbackDeviceToken and callbackDeviceId, which update the fields, every registered listener and
 * FunDevice. registerCallback lets later listeners join and receive the current values at once.
 */
package com.obterex.device.fingerprint;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.ishumei.smantifraud.SmAntiFraud;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

enum FPDeviceFingerInternal {
    INSTANCE;

    /**
     * Both initDeviceFinger and registerCallback add listeners, and nothing removes them; a
     * listener added twice is notified twice.
     */
    private final List<DeviceFingerCallback> deviceFingerCallbackList = new ArrayList<>() ;

    private String mDeviceToken;
    private String mDeviceId;

    /**
     * Set from smPrivateHost and smAppId during initDeviceFinger and read by decDeviceToken, so
     * the token exchange depends on init having run.
     */
    private String idcServer;
    private String smAppId;


    public void initDeviceFinger(String configJson, DeviceFingerCallback callback) {
        // Added before the cached values are replayed below, so this caller receives them.
        deviceFingerCallbackList.add(callback);
        boolean isLater = FPCheckClass.isLaterOaidExist();

        // When CertChecker is present, the native library msaoaidsec and the asset oaid.cert.pem
        // must load before initOaid runs; otherwise, if only IIdentifierListener exists, initOaid
        // runs without a certificate.
        if(isLater){
            try {
                // A missing native library throws UnsatisfiedLinkError, which is an Error, so the
                // catch takes Throwable.
                System.loadLibrary("msaoaidsec");
                // loadPemFromAssetFile returns an empty string for a missing or unreadable asset,
                // which skips both InitCert and OAID.
                if (!TextUtils.isEmpty(loadPemFromAssetFile(FunSdk.getAppContext(), "oaid.cert.pem"))) {
                    String certPem = loadPemFromAssetFile(FunSdk.getAppContext(), "oaid.cert.pem");
                    MdidSdkHelper.InitCert(FunSdk.getAppContext(), certPem);
                    initOaid();
                } else {
                    FunLog.w("oaid miss cert.pem failed");
                }
            } catch (Throwable e) {
                FunLog.w("load oaid msaoaidsec failed");
            }
        }else{
            try{
                boolean isSoonExist = FPCheckClass.isSoonerOaidExist();
                if(isSoonExist){
                    initOaid();
                }
            }
            catch(Exception e){
                FunLog.w("load oaid msaoaidsec failed");
            }
        }

        try {
            SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
            JSONObject jsonObject = FunJson.toJObject(configJson);
            String organization = jsonObject.optString("smOrganization");
            String appId = jsonObject.optString("smAppId");
            String smPublicKey = jsonObject.optString("smPublicKey");
            String privateServer = jsonObject.optString("smPrivateHost");
            this.idcServer = privateServer;
            this.smAppId = appId;
            //设置 organization 字段
            option.setOrganization(organization);
            //设置对应的 appId
            option.setAppId(appId);
            //设置公钥字段进行加密
            option.setPublicKey(smPublicKey);
            // Without a private host the SmAntiFraud default endpoints stay in place; with host H,
            // the profile and config URLs become H/deviceprofile/v4 and H/v3/cloudconf.
            if (!TextUtils.isEmpty(privateServer)) {
                option.setUrl(privateServer + "/deviceprofile/v4");
                option.setConfUrl(privateServer + "/v3/cloudconf");
            }
            // Values persisted by earlier runs are announced before SmAntiFraud starts, so
            // listeners may see an old token or id first and a new one later.
            this.mDeviceToken = FunSPref.getStr(FunSdk.getAppContext(), "fp_device_token_sp");
            this.mDeviceId = FunSPref.getStr(FunSdk.getAppContext(), "fp_device_id_sp");
            if (!TextUtils.isEmpty(this.mDeviceToken)) {
                callbackDeviceToken(mDeviceToken);
            }

            if (!TextUtils.isEmpty(this.mDeviceId)) {
                callbackDeviceId(mDeviceId);
            }

            // On success the token is saved, announced and exchanged for an id; on error only the
            // code is logged, and any cached token stays in effect.
            SmAntiFraud.registerServerIdCallback(new SmAntiFraud.IServerSmidCallback() {
                @Override
                public void onSuccess(String deviceToken) {
                    FunSPref.putStr(FunSdk.getAppContext(), "fp_device_token_sp", deviceToken);
                    callbackDeviceToken(deviceToken);
                    decDeviceToken(deviceToken);
                    FunLog.d("sm deviceToken 获取成功；" + deviceToken );

                }
                @Override
                public void onError(int code) {
                    FunLog.d("sm deviceToken 获取失败：" + code);
                }
            });

            SmAntiFraud.create(FunSdk.getActivity(), option);
        } catch (Exception e) {
            // Any exception from parsing or SDK setup ends init here after logging; the OAID work
            // above has already been started.
            FunLog.d("initDeviceFingerConf error:" + e.toString());
        }
    }


    /**
     * Runs InitSdk through ThreadUtil.exec. The listener defines both OnSupport(boolean,
     * IdSupplier) and onSupport(IdSupplier) so it fits either interface shape, and each one stores
     * the OAID in FunDevice when a supplier is given.
     */
    public void initOaid() {
        ThreadUtil.exec(() -> {
            try {
                MdidSdkHelper.InitSdk(FunSdk.getAppContext(), true, new IIdentifierListener() {
                    public void OnSupport(boolean isSupport, IdSupplier supplier) {
                        if (supplier != null) {
                            String oaid = supplier.getOAID();
                            FunLog.d("1.0.25" + "FPDeviceFinger--> oaid = " + oaid);
                            FunDevice.setOaid(oaid);
                        }
                    }

                    public void onSupport(IdSupplier supplier) {
                        if (supplier != null) {
                            String oaid = supplier.getOAID();
                            FunLog.d("2.2.0" + "FPDeviceFinger--> oaid = " + oaid);
                            FunDevice.setOaid(oaid);
                        }
                    }
                });
            }catch (Throwable e) {
                FunLog.e("Get OAID fail!", e);
            }
        });
    }

    /**
     * 注册对应的回调
     */
    public void registerCallback(DeviceFingerCallback callback) {
        // Current values go to this listener alone, id first and then token; other listeners are
        // not notified again.
        deviceFingerCallbackList.add(callback);
        if (!TextUtils.isEmpty(mDeviceId)) {
            callback.onDeviceId(mDeviceId);
        }
        if (!TextUtils.isEmpty(mDeviceToken)) {
            callback.onDeviceToken(mDeviceToken);
        }

    }

    public String getFpDeviceId() {
        return mDeviceId;
    }

    /**
     * Posts {app_id, device_token_type: sm, fp_device_token} to idcServer plus /decdevicetoken,
     * with the request built using toUIThread.
     */
    private void decDeviceToken(String deviceToken) {
        JSONObject body =new JSONObject();
        FunJson.put(body,"app_id",this.smAppId);
        FunJson.put(body,"device_token_type", "sm");
        FunJson.put(body, "fp_device_token", deviceToken);
        FunRequestBody requestBody= FunRequestBody.createJsonBody(body.toString());

        FunHttpHelper.send(new FunRequest.Builder().post(requestBody).url(idcServer+"/decdevicetoken").toUIThread().build(),
                new FunCallback() {
                    @Override
                    public void onResponse(FunResponse response) {
                        JSONObject json = response.bodyJson();
                        FunLog.d("getDeviceId response: " + json);
                        try{
                            // A missing code reads as -1, so only an explicit 0 counts as success;
                            // an empty fp_device_id is ignored and the previous id stays.
                            int code = json.optInt("code",-1);
                            if(code ==0){
                                JSONObject data = json.optJSONObject("data");
                                String fpDeviceId= FunJson.optString(data,"fp_device_id","");
                                if(!TextUtils.isEmpty(fpDeviceId)){
                                    FunSPref.putStr(FunSdk.getAppContext() , "fp_device_id_sp" , fpDeviceId);
                                    callbackDeviceId(fpDeviceId);
                                }
                            }
                            else{
                                FunLog.d("decDeviceToken fail:" + code );
                            }
                        }catch (Exception e){
                            FunLog.d("decDeviceToken exception:", e);
                        }

                    }

                    @Override
                    public void onFailure(FunHttpException ex) {
                        FunLog.d("decDeviceToken onFailure :"+ ex.toString());
                    }
                });
    }

    private void callbackDeviceToken(String deviceToken) {
        // The field is updated first, so a later registerCallback replays this token.
        this.mDeviceToken=deviceToken;
        for(DeviceFingerCallback callback: deviceFingerCallbackList){
            callback.onDeviceToken(deviceToken);
        }
        FunDevice.setFpDeviceToken(deviceToken);
    }

    private void callbackDeviceId(String deviceId) {
        this.mDeviceId=deviceId;
        for(DeviceFingerCallback callback: deviceFingerCallbackList){
            callback.onDeviceId(deviceId);
        }
        FunDevice.setFpDeviceId(deviceId);
    }

    /**
     * Reads the asset line by line and ends every line with a newline, so lines A and B give
     * "A\nB\n"; an IOException, which includes a missing asset, yields an empty string.
     */
    public static String loadPemFromAssetFile(Context context, String name) {
        try (InputStream certIs = context.getAssets().open(name);
             BufferedReader in = new BufferedReader(new InputStreamReader(certIs))) {
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = in.readLine()) != null) {
                builder.append(line).append('\n');
            }
            return builder.toString();
        } catch (IOException e) {
            FunLog.d("FPDeviceFinger loadPemFromAssetFile failed:", e);
            return "";
        }
    }

}
