/*
 * Connects a Unity game to the notice SDK. Unity calls the static methods with JSON strings, and
 * results go back through UnitySendMessage to the game object stored by setGameObject. Every reply
 * goes to method FPSDKNoticeUniversalCallback, wrapped in the envelope that buildJson makes.
 * setGameObject therefore has to run before any reply is produced. init forwards configuration on
 * the caller's thread, while isShow, isNewData, open and close make their SDK calls on the UI
 * thread through ThreadUtil.runOnUI. Each reply is tagged with a type so the game can tell them
 * apart.
 */
package com.obterex.bridge;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.fpsdk.notice.FPNoticeCallback;
import com.obterex.fpsdk.notice.FPNoticeSDK;
import com.obterex.fpsdk.notice.OnIsShowCallback;
import com.unity3d.player.UnityPlayer;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FPNoticeUniversalBridge {
    /**
     * Unity receiver name for all replies; it is static and read when each reply is sent, so
     * replies follow the last value set.
     */
    private static String sGameObjectName;

    public static void setGameObject(String gameObject) {
        FunLog.i("[FPNoticeUniversalBridge|from] gameObjectName: {0}", gameObject);
        sGameObjectName = gameObject;
    }

    public static void init(String initJson) {
        FunLog.i("[FPNoticeUniversalBridge|from] init: {0}", initJson);

        JSONObject jsonObject =FunJson.toJObject(initJson);

        String apiUrl = FunJson.optString( jsonObject ,"apiUrl", "");
        // The same apiUrl value serves as both the base URL and the API URL.
        String baseUrl = apiUrl;
        String appId = FunJson.optString( jsonObject ,"appId", "");
        String channel = FunJson.optString( jsonObject ,"channel", "");
        String subChannel = FunJson.optString( jsonObject ,"subChannel", "");
        // jsonData is itself a JSON string nested inside initJson, and it becomes the map of extra
        // parameters.
        String jsonData = FunJson.optString( jsonObject ,"jsonData", "");
        HashMap<String, Object> map = getStringObjectHashMap(jsonData);
        FPNoticeSDK.getInstance().initWithBaseUrl(FunSdk.getActivity(), baseUrl, apiUrl, appId, channel, subChannel, map);
    }

    /**
     * Copies each top-level key into the map, with the value exactly as JSONObject.get returns it,
     * so nested objects and arrays stay as org.json types. An object with no keys gives an empty
     * map, and a JSONException midway leaves the keys copied so far.
     */
    private static HashMap<String, Object> getStringObjectHashMap(String json) {
        JSONObject jsonObject = FunJson.toJObject(json);
        HashMap<String, Object> map = new HashMap<>();
        if ( jsonObject.length() > 0) {
            try {
                Iterator<String> iterator =  jsonObject.keys();
                String key = null;

                while (iterator.hasNext()) {
                    key = iterator.next();
                    map.put(key, jsonObject.get(key));
                }
            } catch (JSONException e) {
                FunLog.w("[FPNoticeUniversalBridge|from] JsonUtil|toMap: {0}", "sonObject to map failed: " + e);
            }
        }
        return map;
    }

    /**
     * Asks whether a notice should be shown for the given scene and player; the answer comes back
     * with type isShow, for example
     * {"code":0,"type":"isShow","message":"","data":{"isShow":true}}.
     */
    public static void isShow(String showJson) {
        FunLog.i("[FPNoticeUniversalBridge|from] isShow: {0}", showJson);
        ThreadUtil.runOnUI(() -> {
            JSONObject jsonObject = FunJson.toJObject(showJson);
            String scene = FunJson.optString( jsonObject ,"scene", "");
            String language = FunJson.optString( jsonObject ,"lang", "");
            String fpAccountId = FunJson.optString( jsonObject ,"accountId", "");
            String serverId = FunJson.optString( jsonObject ,"serverId", "");
            String roleId = FunJson.optString( jsonObject ,"roleId", "");
            String roleLevel = FunJson.optString( jsonObject ,"roleLevel");
            FPNoticeSDK.getInstance().noticeIsShowWithType(scene, language, fpAccountId, serverId, roleId, roleLevel, new OnIsShowCallback() {
                @Override
                public void callback(boolean isShow) {
                    FunLog.i("[FPNoticeUniversalBridge|to] ,callback isShow", isShow);
                    JSONObject jObject = new JSONObject();
                    FunJson.put(jObject,"isShow", isShow);
                    JSONObject reply = FPNoticeUniversalBridge.buildJson(0, "isShow", "", jObject);
                    UnityPlayer.UnitySendMessage(FPNoticeUniversalBridge.sGameObjectName, "FPSDKNoticeUniversalCallback", reply.toString());
                }
            });
        });
    }

    /**
     * Takes the same inputs as isShow but queries for new data; the boolean is sent as 1 or 0
     * under isNewData, with message ok instead of an empty one.
     */
    public static void isNewData(String showJson) {
        FunLog.i("isNewData [FPNoticeUniversalBridge|from] isShow: {0}", showJson);
        ThreadUtil.runOnUI(() -> {
            JSONObject jsonObject = FunJson.toJObject(showJson);
            String scene = FunJson.optString( jsonObject ,"scene", "");
            String language = FunJson.optString( jsonObject ,"lang", "");
            String fpAccountId = FunJson.optString( jsonObject ,"accountId", "");
            String serverId = FunJson.optString( jsonObject ,"serverId", "");
            String roleId = FunJson.optString( jsonObject ,"roleId", "");
            String roleLevel = FunJson.optString( jsonObject ,"roleLevel");
            FPNoticeSDK.getInstance().noticeIsNetData(scene, language, fpAccountId, serverId, roleId, roleLevel, new OnIsShowCallback() {
                @Override
                public void callback(boolean isShow) {
                    FunLog.i("isNewData [FPNoticeUniversalBridge|to] ,callback isShow", isShow);
                    JSONObject jObject = new JSONObject();
                    FunJson.put(jObject,"isNewData", isShow ? 1 : 0);
                    JSONObject reply = FPNoticeUniversalBridge.buildJson(0, "isNewData", "ok", jObject);
                    UnityPlayer.UnitySendMessage(FPNoticeUniversalBridge.sGameObjectName, "FPSDKNoticeUniversalCallback", reply.toString());
                }
            });
        });
    }

    /**
     * Opens the notice view and reports back in three ways: an open reply once the SDK call
     * returns, a common_protocol reply for each script callback, and a close reply when the view
     * closes.
     */
    public static void open(String openJson) {
        FunLog.i("[FPNoticeUniversalBridge|from] open: {0}", openJson);
        ThreadUtil.runOnUI(() -> {
            JSONObject jsonObject = FunJson.toJObject(openJson);
            String type = FunJson.optString( jsonObject ,"scene", "");
            String lang = FunJson.optString( jsonObject ,"lang", "");
            String accountId = FunJson.optString( jsonObject ,"accountId", "");
            String serverId = FunJson.optString( jsonObject ,"serverId", "");
            String roleId = FunJson.optString( jsonObject ,"roleId", "");
            boolean once = FunJson.optBool( jsonObject ,"isOpenOnce");
            String roleLevel = FunJson.optString( jsonObject ,"roleLevel");
            // The nonce is the current time in milliseconds plus a random 1 to 1000; at 5000 ms
            // with a draw of 42 it is 5042.
            int number = new SecureRandom().nextInt(1000) + 1;
            String nonce = String.valueOf(System.currentTimeMillis() + number);
            FPNoticeSDK.getInstance().open(type, accountId, serverId, roleId, nonce, once, lang, roleLevel, new FPNoticeCallback() {
                @Override
                public void onJavaScriptCallback(String funcName, Map<String, String> params) {
                    FunLog.i("[FPNoticeUniversalBridge|to] ,onJavaScriptCallback");
                    JSONObject reply = FPNoticeUniversalBridge.buildJson(0, "common_protocol", "", new JSONObject());
                    // A null or empty params map is still reported, with an empty data object.
                    if (params != null && params.size() > 0) {
                        // Each entry of params becomes a string field of data.
                        JSONObject jObject = new JSONObject(params);
                        reply = FPNoticeUniversalBridge.buildJson(0, "common_protocol", "", jObject);
                    }
                    UnityPlayer.UnitySendMessage(FPNoticeUniversalBridge.sGameObjectName, "FPSDKNoticeUniversalCallback", reply.toString());
                }

                @Override
                public void onClosed() {
                    FunLog.i("[FPNoticeUniversalBridge|to] ,onClosed");
                    JSONObject reply = FPNoticeUniversalBridge.buildJson(0, "close", "", null);
                    UnityPlayer.UnitySendMessage(FPNoticeUniversalBridge.sGameObjectName, "FPSDKNoticeUniversalCallback", reply.toString());
                }
            });
            // Sent once the SDK's open call returns, independent of the callbacks above.
            JSONObject reply = FPNoticeUniversalBridge.buildJson(0, "open", "", null);
            UnityPlayer.UnitySendMessage(FPNoticeUniversalBridge.sGameObjectName, "FPSDKNoticeUniversalCallback", reply.toString());
        });
    }

    /**
     * Forwards close on the UI thread and sends no reply itself.
     */
    public static void close() {
        FunLog.i("[FPNoticeUniversalBridge|from] close");
        ThreadUtil.runOnUI(() -> FPNoticeSDK.getInstance().close());
    }

    /**
     * Every reply carries code, type, message and data; each call site in this class passes code
     * 0.
     */
    private static JSONObject buildJson(int code, String type, String msg, JSONObject data) {
        JSONObject jObject = new JSONObject();
        FunJson.put(jObject,"code",code);
        FunJson.put(jObject,"type",type);
        FunJson.put(jObject,"message",msg);
        FunJson.put(jObject,"data",data);
        return jObject;
    }
}
