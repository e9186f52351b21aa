/*
 * Sends game events and store purchases to the Facebook App Events logger. attachBaseContext must
 * run first: it keeps the context that every logger is built from and loads the event-id-to-name
 * mapping from the config's "extr.ad_mapping". init then subscribes to purchase notifications, and
 * track logs mapped events on demand.
 */
package com.obterex.sdk.fpx.facebook;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.advert.AdvertTemplate;
import com.obterex.sdk.fpx.advert.AdvertWrapperInternal;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXProductData;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertFacebook extends AdvertTemplate {
    private Context mContext;
    /**
     * Maps event id to Facebook event name. It stays empty when no mapping is configured, and then
     * every track call only writes a debug line.
     */
    private Map<String, String> eventMap = new HashMap<>();

    static {
        FunLog.logVersion("fpx.ads.facebook", "1.16.0", "2.16.1", "eb00ff934703523505013bbf5f9198a100c1c240");
    }

    private static class InstanceImpl {
        private static final AdvertFacebook mInstance = new AdvertFacebook();
    }

    public static AdvertFacebook getInstance() {
        return AdvertFacebook.InstanceImpl.mInstance;
    }

    @Override
    public String getAdvertName() {
        return "facebook-advert";
    }

    @Override
    public String getAdvertVersion() {
        return "1.0.1[4.5]";
    }

    @Override
    public void attachBaseContext(Context context, String config) {
        // Stored before the config check, so the loggers still have a context when the config is
        // empty or cannot be parsed.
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
    public void init() {
        super.init();
        // 注册消息
        FPXEventHandler.register(event -> {
            // Only "platform_purchase" notifications are handled. Price and currency come from the
            // stored product entry whose id matches the event's "productId", not from the event.
            if (event.tag().equals("platform_purchase")) {
                try {
                    Bundle params = new Bundle();
                    List<FPXProductData> productList = FPXData.getInstance().getProductList();
                    if (productList != null && productList.size() > 0) {
                        // The loop has no break, so every entry with the matching id logs its own
                        // purchase, and they all reuse the same Bundle.
                        for (FPXProductData productData: productList) {
                            if (productData.productId.equals(event.data().get("productId"))) {
                                params.putInt("fb_num_items", 1);
                                params.putString("fb_content_type", (String) event.data().get("productName"));
                                params.putString("fb_content_id", (String) event.data().get("productId"));
                                params.putString("fb_currency", productData.currency);
                                AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
                                // If BigDecimal cannot parse the amount or Currency rejects the
                                // code, the call throws and the catch below logs it; no purchase
                                // is sent.
                                logger.logPurchase(new BigDecimal(productData.amount), Currency.getInstance(productData.currency), params);
                            }
                        }
                    } else {
                        FunLog.e("AdvertFacebook EVENT_PURCHASE_TAG fpxData is null");
                    }
                } catch (Exception exception) {
                    FunLog.e("AdvertFacebook EVENT_PURCHASE_TAG:" + exception);
                }
            }
        });
    }

    @Override
    public void track(String eventID, Map<String, Object> trackMap) {
        if (null != eventMap && eventMap.containsKey(eventID)) {
            String eventName = eventMap.get(eventID);
            // A mapping entry whose name is null counts as found but is not logged.
            if (eventName == null) {
                FunLog.d("AD AdvertFacebook track  eventName is null");
                return;
            }
            AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
            Bundle params = new Bundle();
            // Null values are dropped and the rest are sent as strings, e.g. Integer 3 becomes
            // "3".
            for (Map.Entry<String, Object> entry : trackMap.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                params.putString(entry.getKey(),String.valueOf(entry.getValue()));
            }
            logger.logEvent(eventName, params);
        } else {
            FunLog.d("AdvertFacebook: eventID :" + eventID + " not found,plz check 「event_id」");
        }
    }

    @Override
    public List<PermissionInfo> providerPermission() {
        return new ArrayList<>();
    }
}
