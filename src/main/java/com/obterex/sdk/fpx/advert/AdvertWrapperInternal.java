/*
 * Keeps this module's ad plugins and decides when they may run. attachBaseContext reads sdk_list
 * from the config, creates one AdvertTemplate per plugin class name and may start the ad strategy
 * SDK. Later lifecycle calls and tracked events fan out to every plugin, mostly only while
 * allowAdStrategy returns true. The strategy callbacks set isLaunchAdStrategy and the stored
 * callback days, which decide whether caller ad_payment events are dropped and when reporting
 * stops for good. attachBaseContext must come first: it sets mContext and fills the plugin map
 * that every other method walks.
 */
package com.obterex.sdk.fpx.advert;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunChannelReader;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.fp.ads.strategy.FPAdsStrategy;
import com.obterex.fp.ads.strategy.bean.AdsEvent;
import com.obterex.fp.ads.strategy.bean.InitConfig;
import com.obterex.fp.ads.strategy.bean.StrategyRules;
import com.obterex.sdk.fpx.advert.utils.FPCheckClass;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.utils.FunSdkUtils;
import com.obterex.sdk.fpx.core.utils.JsonUtils;
import com.obterex.sdk.fpx.core.utils.StringUtil;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertWrapperInternal {

    private static class InstanceImpl {
        private static final AdvertWrapperInternal mInstance = new AdvertWrapperInternal();
    }

    /**
     * Same holder pattern as AdvertWrapper: one instance, created on the first call.
     */
    public static final AdvertWrapperInternal getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * Context saved by attachBaseContext; while it is null, allowAdStrategy lets everything
     * through.
     */
    private Context mContext;
    /**
     * Stays -1 until the strategy starts, then becomes 1; onStrategyRules sets it to 1 or 0. Only
     * the value 1 makes track drop ad_payment.
     */
    private int isLaunchAdStrategy = -1;
    /**
     * Plugin instances keyed by class name. Because this is a HashMap, plugins receive calls in no
     * set order, not in sdk_list order.
     */
    private final Map<String, AdvertTemplate> advertTemplates = new HashMap<>();
    /**
     * Cached result of allowAdStrategy. Once it is false, the stored preferences are not read again.
     */
    private boolean isAllowReport = true;

    void attachBaseContext(Application app, Context context, String config) {
        JSONObject configObject = JsonUtils.parseObject(config);
        // mContext is set before the null check, so even with a bad config the allowAdStrategy
        // gate still works on the stored preferences.
        mContext = context;
        if (configObject == null) {
            FunLog.e("advert module init failed, please check config file");
            return;
        }
        JSONArray innerSdkList = configObject.optJSONArray("sdk_list");
        if (innerSdkList != null && innerSdkList.length() > 0) {
            for (int i = 0; i < innerSdkList.length(); i++) {
                JSONObject pluginObject = innerSdkList.optJSONObject(i);
                if (pluginObject != null) {
                    String pluginClassName = pluginObject.optString("plugin_class_name");
                    // A class name that appears again in sdk_list reuses the existing instance,
                    // which then gets attachBaseContext again with this entry's JSON.
                    AdvertTemplate advertTemplate = advertTemplates.get(pluginClassName);
                    // Only classes that ClassUtils.checkClass accepts against AdvertTemplate are
                    // created; entries that fail are skipped without a log.
                    if (advertTemplate == null && ClassUtils.checkClass(pluginClassName, AdvertTemplate.class)) {
                        advertTemplate = ClassUtils.getInstance(pluginClassName, AdvertTemplate.class);
                        advertTemplates.put(pluginClassName, advertTemplate);
                    }
                    if (advertTemplate != null) {
                        // Each plugin receives only its own entry as JSON text, not the whole
                        // config.
                        advertTemplate.attachBaseContext(context, pluginObject.toString());
                    }
                }
            }
            if (FPCheckClass.isStrategyExist() && !FunLanguageUtils.isAPPGlobal()) {
                FunLog.i("ad_strategy start");
                String baseUrl = BaseWrapperManager.getInstance().getHttpDomainUrl("ad_strategy");
                if (TextUtils.isEmpty(baseUrl)) {
                    FunLog.e( "ad_strategy url is null");
                    // Returning here leaves isLaunchAdStrategy at -1, so ad_payment from track
                    // still reaches the plugins.
                    return;
                }
                // Set once the strategy can start, so ad_payment from track is dropped only then.
                isLaunchAdStrategy = 1;
                InitConfig initConfig = new InitConfig();
                initConfig.setAppId(BaseWrapperManager.getInstance().getFpxConfig("app_id").toString());
                initConfig.setBaseUrl(baseUrl);
                String packageIdLabel = FunDevice.getAdPackageLabel();
                // Example: sub_channel_id 12 with label abc gives 12.abc; an empty label gives an
                // empty package id.
                initConfig.setPackageId(TextUtils.isEmpty(packageIdLabel) ? "" : BaseWrapperManager.getInstance().getFpxConfig("sub_channel_id") + "." + packageIdLabel);
                initConfig.setSubChannelCode(getSubChannelCode());
                initAdStrategy(initConfig,context);
            }
        } else {
            FunLog.e( "advert module init failed, please check config file");
        }
    }

    void appOnCreate(Context context) {
        // allowAdStrategy is given the stored mContext, not the argument passed in.
        if(allowAdStrategy(mContext)){
            for (AdvertTemplate advertTemplate : advertTemplates.values()) {
                advertTemplate.onCreate(context);
            }
        }
    }

    /**
     * Turns a flat JSON object into a string map. Null or unparsable input gives an empty map, and
     * any key whose value getString rejects is skipped.
     */
    public Map<String, String> parseMapping(String mapping) {
        Map<String, String> map = new HashMap<>();
        JSONObject mappingObject = JsonUtils.parseObject(mapping);
        if (mappingObject != null) {
            Iterator<String> iterator = mappingObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    map.put(key, mappingObject.getString(key));
                } catch (JSONException ignore) {
                }
            }
        }
        return map;
    }

    /**
     * Entry point for app events: event_id is required and is converted to a string. ad_payment is
     * dropped while isLaunchAdStrategy is 1, because the strategy's onEvent then sends purchases
     * to trackInternal itself.
     */
    public void track(Map<String, Object> eventInfo) {
        if (eventInfo == null || eventInfo.get("event_id") == null) {
            FunLog.d("event: params is null, finish");
        } else {
            String eventId = StringUtil.toString(eventInfo.get("event_id"));
            if ("ad_payment".equals(eventId) && isLaunchAdStrategy == 1) {
                FunLog.d("event: ad_payment, finish");
            } else {
                trackInternal(eventId, eventInfo);
            }
        }
    }

    /**
     * Shared sink for track and for the strategy's purchase events. It skips the
     * isLaunchAdStrategy check but still needs loaded plugins and a true result from
     * allowAdStrategy.
     */
    private void trackInternal(String eventId, Map<String, Object> eventInfo) {
        if (advertTemplates.isEmpty()) {
            FunLog.d("advert impl unload,finish");
        } else {
            if(allowAdStrategy(mContext)){
                for (AdvertTemplate advertTemplate : advertTemplates.values()) {
                    advertTemplate.track(eventId, eventInfo);
                }
            }
        }
    }

    /**
     * Forwarded to every plugin with no allowAdStrategy check, unlike the lifecycle calls.
     */
    public void innerCommunication(String eventId, Map<String, Object> eventInfo) {
        for (AdvertTemplate advertTemplate : advertTemplates.values()) {
            advertTemplate.innerCommunication(eventId, eventInfo);
        }
    }

    public void preInit() {
        FunLog.i("advertImpl preInit");
        // The attribution plugin is left out of realInit here and put back afterwards, so init
        // initializes it later.
        AdvertTemplate attribution = advertTemplates.remove(FPCheckClass.attributionClassPath);
        realInit(new HashMap<>(), null);
        if (attribution != null) {
            advertTemplates.put(FPCheckClass.attributionClassPath, attribution);
        }
    }

    void init(Map<String, String> mapping, OnWrapperListener listener) {
        // When FunSdkUtils.hasPreload() is true, only the attribution plugin, which preInit held
        // back, is initialized here, and without the allowAdStrategy check; otherwise realInit
        // initializes every plugin.
        if (FunSdkUtils.hasPreload()) {
            if (advertTemplates.get(FPCheckClass.attributionClassPath) != null) {
                advertTemplates.get(FPCheckClass.attributionClassPath).init();
            }
        } else {
            realInit(mapping, listener);
        }
    }

    private void realInit(Map<String, String> mapping, OnWrapperListener listener) {
        // Each plugin's init runs only while allowAdStrategy allows it; once that turns false, no
        // plugin is initialized.
        if(allowAdStrategy(mContext)){
            FunLog.i("advertImpl init");
            for (AdvertTemplate advertTemplate : advertTemplates.values()) {
                advertTemplate.init();
            }
        }
    }

    /**
     * This and the lifecycle forwards below follow one pattern: each plugin gets the call only
     * while allowAdStrategy returns true.
     */
    void onStart() {
        if(allowAdStrategy(mContext)){
            for (AdvertTemplate advertTemplate : advertTemplates.values()) {
                advertTemplate.onStart();
            }
        }
    }

    void onResume() {
        if(allowAdStrategy(mContext)){
            for (AdvertTemplate advertTemplate : advertTemplates.values()) {
                advertTemplate.onResume();
            }
        }
    }

    void onPause() {
        if(allowAdStrategy(mContext)){
            for (AdvertTemplate advertTemplate : advertTemplates.values()) {
                advertTemplate.onPause();
            }
        }
    }

    void onStop() {
        if(allowAdStrategy(mContext)){
            for (AdvertTemplate advertTemplate : advertTemplates.values()) {
                advertTemplate.onStop();
            }
        }
    }

    void onRestart() {
        if(allowAdStrategy(mContext)){
            for (AdvertTemplate advertTemplate : advertTemplates.values()) {
                advertTemplate.onRestart();
            }
        }
    }

    void onNewIntent(Intent intent) {
        if(allowAdStrategy(mContext)){
            for (AdvertTemplate advertTemplate : advertTemplates.values()) {
                advertTemplate.onNewIntent(intent);
            }
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(allowAdStrategy(mContext)){
            for (AdvertTemplate advertTemplate : advertTemplates.values()) {
                advertTemplate.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    void onConfigurationChanged(Configuration overrideConfiguration) {
        if(allowAdStrategy(mContext)){
            for (AdvertTemplate advertTemplate : advertTemplates.values()) {
                advertTemplate.onConfigurationChanged(overrideConfiguration);
            }
        }
    }

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(allowAdStrategy(mContext)){
            for (AdvertTemplate advertTemplate : advertTemplates.values()) {
                advertTemplate.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    void onDestroy() {
        if(allowAdStrategy(mContext)){
            for (AdvertTemplate advertTemplate : advertTemplates.values()) {
                advertTemplate.onDestroy();
            }
        }
    }

    /**
     * Collects permissions from every plugin regardless of allowAdStrategy; duplicates across
     * plugins are kept.
     */
    List<PermissionInfo> providerPermission() {
        List<PermissionInfo> list = new ArrayList<>();
        for (AdvertTemplate advertTemplate : advertTemplates.values()) {
            list.addAll(advertTemplate.providerPermission());
        }
        return list;
    }

    private void initAdStrategy(InitConfig initConfig, Context context){
        // Callbacks arrive from the strategy SDK and write into this object's fields and into the
        // stored preferences that allowAdStrategy reads.
        FPAdsStrategy.init(initConfig, new FPAdsStrategy.AdsEventCallback() {
            @Override
            public void onStrategyRules(int code, String msg, StrategyRules strategyRules) {
                // Only a code of 0 with rules updates state; any other result leaves
                // isLaunchAdStrategy unchanged (1 as set before init, unless an earlier callback
                // changed it).
                if(code==0 && strategyRules != null){
                    boolean result = strategyRules.isPayUseStrategy();
                    isLaunchAdStrategy  = result ? 1 : 0;
                    int day = strategyRules.getCallbackDays();
                    // The stored callback days become the reporting window in allowAdStrategy,
                    // where 0 means no limit.
                    FunSPref.putInt(context,"ad_strategy_callback_days",day);
                    FunLog.d("FPAdsStrategy==> onStrategyRules code = " + code + " msg = " + msg + " isLaunchAdStrategy = " + isLaunchAdStrategy + " day = "+day);
                }else {
                    FunLog.d("FPAdsStrategy==> onStrategyRules code = " + code + " msg = " + msg);
                }
            }

            @Override
            public void onEvent(List<AdsEvent> list) {
                FunLog.d("FPAdsStrategy==> onEvent = " + list.toString());
                for (AdsEvent adsEvent : list) {
                    // Only purchase events become ad_payment; a missing paramMap gives empty
                    // strings for name, id and currency.
                    if (adsEvent.isPurchase()) {
                        Map<String, Object> data = new HashMap<>();
                        data.put("productName", adsEvent.getParamMap() != null ? adsEvent.getParamMap().get("iap_product_name") : "");
                        data.put("productId", adsEvent.getParamMap() != null ? adsEvent.getParamMap().get("iap_product_id") : "");
                        data.put("currency", adsEvent.getParamMap() != null ? adsEvent.getParamMap().get("currency") : "");
                        // Without a price, the purchase is not tracked at all.
                        if (adsEvent.getParamMap() != null && adsEvent.getParamMap().get("price") != null) {
                            // The price is read as a number in hundredths: "499" becomes 4.99.
                            data.put("price", Double.parseDouble(adsEvent.getParamMap().get("price").toString()) / 100);
                            trackInternal("ad_payment", data);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the sub-channel code from the sub channel code, or else the TT channel code, or else
     * 00000000. With no ad package label it is prefixed by package_id; otherwise by sub_channel_id
     * and the label. Example: package_id p1, no label and TT code c9 give p1.c9; sub_channel_id
     * 12, label abc and code x give 12.abc.x.
     */
    private String getSubChannelCode() {
        String subChannelCode = FunChannelReader.getSubChannelCode();
        String subPackageId = FunDevice.getAdPackageLabel();
        if (TextUtils.isEmpty(subChannelCode)) {
            subChannelCode = FunChannelReader.getTTChannelCode();
        }
        if (TextUtils.isEmpty(subChannelCode)) {
            subChannelCode = "00000000";
        }
        if (TextUtils.isEmpty(subPackageId)) {
            subChannelCode = BaseWrapperManager.getInstance().getFpxConfig("package_id") + "." + subChannelCode;
        } else {
            subChannelCode = BaseWrapperManager.getInstance().getFpxConfig("sub_channel_id") + "." + subPackageId + "." + subChannelCode;
        }
        return subChannelCode;
    }

    /**
     * Decides whether plugins may run and report. A null context always allows. A cached or stored
     * false is final, because nothing in this class sets allow_ad_strategy_report back to true.
     * The first call with a context stores the day start and allows; after that, reporting stays
     * on for ad_strategy_callback_days days from that start, or without limit when the days value
     * is 0.
     */
    private boolean allowAdStrategy(Context mContext){
        if(mContext==null){
            isAllowReport = true;
            return true;
        }
        if (!isAllowReport){
            return false;
        }
        if(!FunSPref.getBool(mContext,"allow_ad_strategy_report",true)){
            isAllowReport = false;
            return false;
        }
        long time = FunSPref.getLong(mContext,"ad_strategy_time",0);
        FunLog.i("allowAdStrategy time = "+time);
        if(time == 0){
            // store the start of the current day (UTC+8), in seconds
            long curTime = System.currentTimeMillis()/1000 + 60 * 60 * 8;
            // Example: at 20:00 UTC on day N, curTime is day N+1 04:00; rounding down gives day
            // N+1 00:00, and subtracting 8 hours stores day N 16:00 UTC, which is midnight UTC+8.
            FunSPref.putLong(mContext, "ad_strategy_time", curTime - curTime % (60 * 60 * 24) - 60 * 60 * 8);
            isAllowReport = true;
            return true;
        }else{
            int day = FunSPref.getInt(mContext,"ad_strategy_callback_days", 0);
            FunLog.i("allowAdStrategy day = "+day);
            if(day == 0){
                isAllowReport = true;
                return true;
            }else{
                // 关闭回传
                if((System.currentTimeMillis()/1000 - time) > (day * 60L * 60 * 24)){
                    FunSPref.putBool(mContext,"allow_ad_strategy_report",false);
                    isAllowReport = false;
                    return false;
                }else{
                    isAllowReport = true;
                    return true;
                }
            }
        }
    }
}
