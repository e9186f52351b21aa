/*
 * Drives the advert module under Robolectric through FPX.call and posted events. It checks what
 * reached Facebook and Firebase by reading the messages those loggers left in ShadowLog under
 * their tags. Tests reach into the AdvertWrapperInternal singleton by reflection to plug in a
 * template or change its flags, and resetSingleton puts the flags back after every test. The
 * ad-strategy tests steer the reporting window by writing the FunSPref keys ad_strategy_time
 * (seconds) and ad_strategy_callback_days directly between track calls.
 */
package com.obterex.sdk.fpx.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.event_dispatch.FunEventData;
import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.sdk.fpx.advert.utils.FPCheckClass;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.FPXApplication;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXProductData;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.obterex.sdk.fpx.core.utils.FunSdkUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdvertTest {
    /**
     * One day in seconds (86,400), the unit that ad_strategy_time is stored in and that the tests
     * derive from currentTimeMillis() / 1000.
     */
    private static final long DAY = 24 * 60 * 60;

    /**
     * Keeps only the message text of each entry logged under tag, in logging order, so whole lists
     * of logged calls can be compared with assertEquals.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /**
     * Builds a track payload from event_id plus alternating keys and values, e.g.
     * event("create_role", "role_name", "Ann") gives {event_id=create_role, role_name=Ann}; an
     * odd-length kv throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, Object> event(String id, Object... kv) {
        Map<String, Object> m = new HashMap<>();
        m.put("event_id", id);
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Sets a private field on the shared singleton instance; the name must match a field declared
     * on AdvertWrapperInternal itself or getDeclaredField throws NoSuchFieldException.
     */
    private static void setField(String name, Object value) throws Exception {
        Field f = AdvertWrapperInternal.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(AdvertWrapperInternal.getInstance(), value);
    }

    /**
     * The singleton lives across tests, so a test that turns reporting off would silence every
     * later test unless isAllowReport goes back to true and isLaunchAdStrategy back to -1.
     */
    @After
    public void resetSingleton() throws Exception {
        setField("isAllowReport", true);
        setField("isLaunchAdStrategy", -1);
    }

    @Test
    public void trackSendsMappedEventsToFacebookAndFirebase() {
        FPX.call("advert", "track", event("create_role", "role_name", "Ann"));
        FPX.call("advert", "track", event("unmapped"));
        // create_role is mapped for both loggers, with role_name copied under CREAT_ROLE for
        // Firebase; "unmapped" is not, so each list has exactly one entry.
        assertEquals(Collections.singletonList("logEvent fb_mobile_complete_registration {event_id=create_role, role_name=Ann}"),
                logs("AppEventsLogger"));
        assertEquals(Collections.singletonList("logEvent CREAT_ROLE {CREAT_ROLE=Ann}"), logs("FirebaseAnalytics"));
    }

    @Test
    public void platformPurchaseLogsFacebookPurchaseForCachedProduct() {
        FunSdkUtils.setPreload(false);
        FPX.init(new HashMap<>(), (module, function, code, message, data) -> { });
        FPXProductData product = new FPXProductData();
        product.productId = "gems_100";
        product.currency = "USD";
        product.amount = "4.99";
        // The purchase event carries only productId and productName, so the 4.99 and USD in the
        // Facebook purchase must come from this cached product entry.
        FPXData.getInstance().setProductList(Collections.singletonList(product));
        FunEventData data = new FunEventData();
        data.put("productId", "gems_100");
        data.put("productName", "100 gems");
        FPXEventHandler.buildEvent().setTag("platform_purchase").putAll(data).post();
        // fb_content_id comes from productId, fb_content_type from productName, and fb_num_items
        // is 1.
        assertTrue(logs("AppEventsLogger").toString(), logs("AppEventsLogger").contains(
                "logPurchase 4.99 USD {fb_content_id=gems_100, fb_content_type=100 gems, fb_currency=USD, fb_num_items=1}"));
    }

    @Test
    public void preInitAfterConsentInitialisesPluginsOnce() {
        // The attribution plugin waits for the game's init.
        List<String> attribution = new ArrayList<>();
        // advertTemplates is the singleton's live map, so the template put here is seen by
        // preInit; it is removed again before the assertions so later tests never meet it.
        Map<String, AdvertTemplate> plugins = ReflectionHelpers.getField(AdvertWrapperInternal.getInstance(), "advertTemplates");
        plugins.put(FPCheckClass.attributionClassPath, new AdvertTemplate() {
            @Override
            public void attachBaseContext(Context context, String config) {
            }

            @Override
            public void track(String eventId, Map<String, Object> eventInfo) {
            }

            @Override
            public String getAdvertName() {
                return "attribution";
            }

            @Override
            public String getAdvertVersion() {
                return "1";
            }

            @Override
            public void init() {
                attribution.add("init");
            }
        });
        // With preload on, preInit runs ahead of the game's init, and the attribution template
        // must still be waiting afterwards.
        FunSdkUtils.setPreload(true);
        BaseWrapperManager.getInstance().getWrappersCache().get("advert").preInit();
        assertTrue(attribution.isEmpty());
        // FPX.init then releases the waiting template; the facebook plugin, counted through its
        // FunSdk init log lines, must be initialised exactly once across preInit and init.
        FPX.init(new HashMap<>(), (module, function, code, message, data) -> { });
        FunSdkUtils.setPreload(false);
        plugins.remove(FPCheckClass.attributionClassPath);
        long inits = ShadowLog.getLogsForTag("FunSdk").stream().filter(l -> l.msg.startsWith("init advert name:facebook-advert")).count();
        assertEquals(1, inits);
        assertEquals(List.of("init"), attribution);
    }

    @Test
    public void strategyStartsWhenNotGlobalAndDropsGameAdPayment() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Setting fun_is_global to false in the package metadata is the condition under which the
        // ad strategy starts.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("fun_is_global", false);
        // As at app start: the modules attach before anything else has set the SDK's context, to
        // a base context that has no application context yet.
        ReflectionHelpers.setStaticField(FunSdk.class, "sAppContext", null);
        Context base = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return null;
            }
        };
        // attachBaseContext is protected, so it is called by reflection with the context above;
        // the first FPAdsStrategy log must show the init config with appId 10001 and the local
        // base URL.
        ReflectionHelpers.callInstanceMethod(new FPXApplication(), "attachBaseContext", ClassParameter.from(Context.class, base));
        assertTrue(logs("FPAdsStrategy").get(0), logs("FPAdsStrategy").get(0).startsWith(
                "init InitConfig{appId=10001, baseUrl=http://127.0.0.1:18080"));
        // The callback days arrive asynchronously: poll up to 100 times, 20 ms apart (about 2 s),
        // until the key is no longer 0.
        for (int i = 0; i < 100 && FunSPref.getInt(app, "ad_strategy_callback_days", 0) == 0; i++) Thread.sleep(20);
        assertEquals(30, FunSPref.getInt(app, "ad_strategy_callback_days", 0));
        // While the strategy runs, ad_payment does not reach Facebook and login does, so exactly
        // one logEvent remains.
        FPX.call("advert", "track", event("ad_payment", "amount", "1"));
        FPX.call("advert", "track", event("login"));
        assertEquals(Collections.singletonList("logEvent fb_mobile_login {event_id=login}"), logs("AppEventsLogger"));
    }

    @Test
    public void allowAdStrategyStopsReportingAfterTheDayWindow() {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis() / 1000;
        FPX.call("advert", "track", event("login"));
        // The first track stores ad_strategy_time as the start of the current day; the range check
        // keeps it within the last 86,400 seconds.
        long start = FunSPref.getLong(app, "ad_strategy_time", 0);
        assertEquals(0, (start + 8 * 60 * 60) % DAY);   // midnight in UTC+8
        assertTrue(start <= now && now < start + DAY);

        // With a two-day window: one day ago still reports, three days ago is past the window and
        // sets allow_ad_strategy_report to false, so even a fresh start time then stays silent.
        // That leaves two Facebook logs: the first login and the one-day-old one.
        FunSPref.putInt(app, "ad_strategy_callback_days", 2);
        FunSPref.putLong(app, "ad_strategy_time", now - DAY);
        FPX.call("advert", "track", event("login"));
        FunSPref.putLong(app, "ad_strategy_time", now - 3 * DAY);
        FPX.call("advert", "track", event("login"));
        FunSPref.putLong(app, "ad_strategy_time", now);
        FPX.call("advert", "track", event("login"));
        assertEquals(2, logs("AppEventsLogger").size());
        assertFalse(FunSPref.getBool(app, "allow_ad_strategy_report", true));
    }
}
