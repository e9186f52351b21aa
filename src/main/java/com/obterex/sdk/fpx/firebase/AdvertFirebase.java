/*
 * Sends game events to Firebase Analytics. attachBaseContext must run before track: it creates the
 * analytics instance and loads the event-id-to-name mapping from "extr.ad_mapping". track looks up
 * the name for an event id and turns the known names into fixed Firebase events, with parameters
 * read from the tracked map.
 */
package com.obterex.sdk.fpx.firebase;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.advert.AdvertTemplate;
import com.obterex.sdk.fpx.advert.AdvertWrapperInternal;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertFirebase extends AdvertTemplate {

    private FirebaseAnalytics mFirebaseAnalytics;
    private Context mContext;
    private Map<String, String> eventMap = new HashMap<>();

    static {
        FunLog.logVersion("fpx.ads.firebase", "1.9.0", "2.0.0", "36ca05e9961eb9dad4a1e38c822c3310fe2b5ade");
    }

    private static class InstanceImpl {
        private static final AdvertFirebase mInstance = new AdvertFirebase();
    }

    public static AdvertFirebase getInstance() {
        return AdvertFirebase.InstanceImpl.mInstance;
    }

    @Override
    public String getAdvertName() {
        return "firebase-advert";
    }

    @Override
    public String getAdvertVersion() {
        return "28.3.0";
    }

    @Override
    public void attachBaseContext(Context context, String config) {
        // Created before the config check, so the instance exists even when the config is empty or
        // invalid.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mContext = context;
        if (TextUtils.isEmpty(config)) {
            FunLog.e("配置参数获取失败!");
            return;
        }
        try {
            JSONObject fpx = new JSONObject(config);
            JSONObject extr = fpx.optJSONObject("extr");
            if (extr != null) {
                eventMap = AdvertWrapperInternal.getInstance().parseMapping(extr.optString("ad_mapping"));
            }
        } catch (JSONException e) {
            FunLog.e("配置参数获取失败：" + e.getMessage());
        }
    }

    @Override
    public void track(String eventID, Map<String, Object> trackMap) {
        Bundle params = new Bundle();
        String eventName = eventMap.get(eventID);
        FunLog.d("AD track  eventName==" + eventName);
        // Ids missing from the mapping, or mapped to null, are not logged.
        if (eventName == null) {
            FunLog.d("AdvertFirebase: eventID :" + eventID + " not found,plz check 「event_id」");
            return;
        }
        // The switch runs on the mapped name, so several event ids all mapped to "LOGIN" each log
        // Firebase's "login" event.
        switch (eventName) {
            case "LOGIN":
                //用户登入
                mFirebaseAnalytics.logEvent("login", params);
                break;
            case "SIGN_UP":
                // The sign-up method is always reported as "google", whatever the map holds.
                params.putString("method", "google");
                mFirebaseAnalytics.logEvent("sign_up", params);
                break;
            case "CREAT_ROLE":
                params.putString("CREAT_ROLE", String.valueOf(trackMap.get("role_name")));
                mFirebaseAnalytics.logEvent("CREAT_ROLE", params);
                break;
            case "LEVEL_UP":
                // role_level must print as a whole number, e.g. 12 or "12"; any other text makes
                // parseLong throw out of track.
                params.putLong("level", Long.parseLong(String.valueOf(trackMap.get("role_level"))));
                mFirebaseAnalytics.logEvent("level_up", params);
                break;
            case "PURCHASE":
                // Missing keys print as "null". amount must parse as a double, e.g. "4.99" gives
                // 4.99, or track throws.
                params.putString("currency", String.valueOf(trackMap.get("currency")));
                params.putDouble("price", Double.parseDouble(String.valueOf(trackMap.get("amount"))));
                params.putString("promotion_id", String.valueOf(trackMap.get("goods_id")));
                params.putLong("quantity", 1);
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, params);
                break;
            default:
                // Here the event is logged under the raw event id, with the whole map's text as
                // one parameter named after that id: id "e1" with map {a=1} logs event "e1" with
                // e1="{a=1}".
                if (eventMap.containsKey(eventID)) {
                    params.putString(eventID, String.valueOf(trackMap));
                    mFirebaseAnalytics.logEvent(eventID, params);
                    break;
                }
                FunLog.d("AdvertFirebase: eventID :" + eventID + " not found,plz check 「event_id」");
                break;
        }

    }

    @Override
    public List<PermissionInfo> providerPermission() {
        return new ArrayList<>();
    }
}
