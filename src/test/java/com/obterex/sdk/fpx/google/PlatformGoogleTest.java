/*
 * Exercises PlatformGoogle's Google Play purchase flow against a local HTTP server from StubServer
 * and billing state set through BillingTestHooks. setUp runs before each test: the server and the
 * event recorder are created once per class through the static port, the config points the pay and
 * bi domains at that server, and every module callback is logged into calls as
 * module.function|code|msg|data. BI event names land in traced, and setUp waits after google.init
 * until the store price has replaced gem_60's local one. Tests then drive pay, enterGame and
 * onResume and poll with await, which also idles the main looper so posted work runs.
 */
package com.obterex.sdk.fpx.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingTestHooks;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.bi.BIReport;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXGameData;
import com.obterex.sdk.fpx.core.data.FPXProductData;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.platform.info.pay.OrderDbManager;
import com.obterex.sdk.fpx.platform.product.ProductManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlatformGoogleTest {
    /**
     * Store product id that the local product gem_60 maps to.
     */
    private static final String GEM60 = "com.obterex.demo.gem60";
    /**
     * 0 until the first setUp; static so one server serves every test in the class.
     */
    private static int port;
    /**
     * Static because the FPXEventHandler registration happens only once and outlives test
     * instances; setUp clears it instead.
     */
    private static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final List<String> traced = new CopyOnWriteArrayList<>();
    private final PlatformGoogle google = PlatformGoogle.getInstance();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FunSdk.init(app);
        if (port == 0) {
            // Binding port 0 lets the OS pick a free port, which is released before StubServer
            // takes it.
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            StubServer.start(port);
            FPXEventHandler.register(event -> EVENTS.add(event.tag() + " " + event.data()));
        }
        String base = "http://127.0.0.1:" + port;
        BaseWrapperManager.getInstance().attachConfig(app, app, "{\"fpx_config\":{\"app_id\":\"10001\","
                + "\"app_key\":\"example-app-key\"},\"http_domain\":{\"pay\":\"" + base + "\",\"bi\":\"" + base + "\"}}");
        BaseWrapperManager.getInstance().setListener((module, function, code, msg, data) -> calls.add(
                module + "." + function + "|" + code + "|" + msg + "|" + data));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunSdk.setActivity(activity);
        ActivityStackManager.getInstance().push(activity);
        // A fresh BI channel on this test's application.
        set(BIReport.class, null, "report", null);
        set(FPXLogAgent.class, FPXLogAgent.getInstance(), "mStarted", false);
        FunLogAgent.getInstance().setReportCallback(list -> list.forEach(e -> traced.add(e.getEventName())));
        BillingTestHooks.clear();
        EVENTS.clear();
        FPXData.getInstance().setProductList(null);
        google.init();
        // Waits for both the product and its EUR currency, which shows the store refresh has
        // finished and not just the server list.
        await(() -> product("gem_60") != null && "EUR".equals(product("gem_60").currency));
    }

    @Test
    public void initRefreshesLocalPricesFromTheStore() {
        FPXProductData gem60 = product("gem_60");
        assertEquals(GEM60, gem60.outProductId);
        assertEquals("\u20ac0.89", gem60.price);
        // Micros to amount: 4 590 000 micros is 4.59.
        assertEquals("4.59", product("gem_300").amount);
        // Not on the store: the server's price stays.
        assertEquals("14.99", product("gem_1000").amount);
        assertEquals("USD", product("gem_1000").currency);
        // Initialisation is also traced to BI as pay_init.
        await(() -> traced.contains("pay_init"));
    }

    @Test
    public void payReportsUnpaidAnswerAndFailures() throws Exception {
        // payUnpaid leaves an order that OrderDbManager keeps locally under the returned id.
        String orderId = payUnpaid("gem_60");
        assertEquals("gem_60", OrderDbManager.getInstance().getOrder(orderId).getProductId());

        // gem_999 is unknown to the server, so order creation fails with 10301 and the server's
        // code 2 and message in the text.
        google.pay(1f, "gem_999", "?", "", "");
        await(() -> calls.size() == 2);
        assertTrue(calls.get(1), calls.get(1).startsWith("platform.pay|10301|pay fail(create order fail) code : 2 msg : unknown product"));
        await(() -> traced.contains("order_status"));

        // gem_1000 exists on the server but not in the store: 10300, the payErrorView box is
        // shown, and payment is traced.
        google.pay(14.99f, "gem_1000", "1000 gems", "", "");
        await(() -> calls.size() == 3);
        assertTrue(calls.get(2), calls.get(2).startsWith("platform.pay|10300|GooglePlay\uff1agetProductDetails not found"));
        assertTrue(FunViewManager.snapshot().stream().anyMatch(v -> v.getViewId().equals("payErrorView")));
        await(() -> traced.contains("payment"));
    }

    @Test
    public void responseCodesMapToPayCallbacks() throws Exception {
        // The listener is private, so it is reached by reflection and called directly without a
        // real purchase flow.
        Field f = PlatformGoogle.class.getDeclaredField("purchasesUpdatedListener");
        f.setAccessible(true);
        PurchasesUpdatedListener listener = (PurchasesUpdatedListener) f.get(google);
        // Each pair is a billing response code and the code the listener must report; every code
        // except OK and 6 must also end its message with RESPONSE_CODE and the number.
        int[][] expected = {
                {BillingResponseCode.OK, 1}, {BillingResponseCode.USER_CANCELED, 10303},
                {BillingResponseCode.DEVELOPER_ERROR, 10300}, {BillingResponseCode.ITEM_ALREADY_OWNED, 10300},
                {BillingResponseCode.ITEM_NOT_OWNED, 10300}, {BillingResponseCode.ITEM_UNAVAILABLE, 10300},
                {BillingResponseCode.FEATURE_NOT_SUPPORTED, 10300}, {BillingResponseCode.SERVICE_DISCONNECTED, 10300},
                {BillingResponseCode.SERVICE_UNAVAILABLE, 10300}, {BillingResponseCode.BILLING_UNAVAILABLE, 10300},
                {BillingResponseCode.NETWORK_ERROR, 10300}, {6, 10300}};
        for (int[] pair : expected) {
            calls.clear();
            // A null purchase list with each result code.
            listener.onPurchasesUpdated(BillingTestHooks.result(pair[0], "boom"), null);
            assertEquals(1, calls.size());
            String[] parts = calls.get(0).split("\\|");
            assertEquals("code " + pair[0], String.valueOf(pair[1]), parts[1]);
            if (pair[0] != BillingResponseCode.OK && pair[0] != 6) {
                assertTrue(parts[2], parts[2].endsWith("RESPONSE_CODE:" + pair[0]));
            }
        }
        // calls holds only the last case, code 6, whose message is "GooglePlay: boom".
        assertEquals("GooglePlay: boom", calls.get(0).split("\\|")[2]);
        // The OK case also posted a platform_purchase event.
        assertTrue(EVENTS.toString(), EVENTS.stream().anyMatch(e -> e.startsWith("platform_purchase")));
        // ITEM_NOT_OWNED and ITEM_UNAVAILABLE also show the error box.
        assertEquals(1, FunViewManager.snapshot().stream().filter(v -> v.getViewId().equals("payErrorView")).count());
    }

    @Test
    public void enterGameVerifiesStoredOrderAndConsumes() throws Exception {
        set(PlatformGoogle.class, google, "lastDate", 0L);
        String orderId = payUnpaid("gem_60");
        // Makes the store report GEM60 as owned under this order id with token tok-a.
        BillingTestHooks.own(GEM60, orderId, "tok-a");
        FPXGameData game = new FPXGameData();
        game.serverId = "s1";
        game.roleId = "r1";
        // enterGame stores the game data, posts platform_enter_game, then verifies the owned
        // purchase against the stored order, consumes tok-a and deletes the local order.
        google.enterGame(game);
        assertEquals("r1", FPXData.getInstance().getGameData().roleId);
        assertTrue(EVENTS.toString(), EVENTS.stream().anyMatch(e -> e.startsWith("platform_enter_game") && e.contains("roleId=r1")));
        await(() -> !BillingTestHooks.owned("tok-a"));
        assertNull(OrderDbManager.getInstance().getOrder(orderId));
        await(() -> traced.contains("pay_consume") && traced.contains("pay_end"));
    }

    @Test
    public void verificationPathsAndQueryThrottle() throws Exception {
        set(PlatformGoogle.class, google, "lastDate", 0L);
        // With isFirst set, the first onResume must not query purchases.
        google.isFirst = true;
        // No local order: verified by order id alone.
        String b = payUnpaid("gem_60");
        OrderDbManager.getInstance().deleteOrder(b);
        BillingTestHooks.own(GEM60, b, "tok-b");
        // Local order, but the purchase is for another product: refused, order kept.
        String c = payUnpaid("gem_300");
        BillingTestHooks.own(GEM60, c, "tok-c");
        // An order the server never created: refused.
        BillingTestHooks.own(GEM60, "no-such-order", "tok-x");

        // purchaseQueries counts purchase queries made to the billing client; this is the
        // baseline.
        int queries = BillingTestHooks.purchaseQueries();
        google.onResume();
        idle(300);
        assertEquals("the first resume does not query", queries, BillingTestHooks.purchaseQueries());

        long start = System.currentTimeMillis();
        // This onResume queries; the enterGame call right after falls inside 2 s and is ignored,
        // so only one query is added. tok-b is consumed, while tok-c and tok-x stay owned and
        // order c is kept.
        google.onResume();
        google.enterGame(new FPXGameData());
        await(() -> !BillingTestHooks.owned("tok-b"));
        idle(300);
        assertTrue(BillingTestHooks.owned("tok-c"));
        assertTrue(BillingTestHooks.owned("tok-x"));
        assertNotNull(OrderDbManager.getInstance().getOrder(c));
        assertEquals("a second query within 2 s is ignored", queries + 1, BillingTestHooks.purchaseQueries());
        assertFalse(traced.isEmpty());

        // Sleeps until 2.1 s after start so the next onResume falls outside the 2 s window and
        // queries again.
        Thread.sleep(Math.max(0, 2100 - (System.currentTimeMillis() - start)));
        google.onResume();
        await(() -> BillingTestHooks.purchaseQueries() == queries + 2);
    }

    /**
     * In this setup the billing result is RESPONSE_CODE 1, reported as 10303, and the callback
     * data is the order JSON whose product_id and order_id are checked and returned.
     */
    private String payUnpaid(String productId) throws Exception {
        int before = calls.size();
        google.pay(0.99f, productId, "gems", "a pack of gems", "{\"note\":1}");
        await(() -> calls.size() == before + 1);
        String[] parts = calls.get(before).split("\\|");
        assertEquals("10303", parts[1]);
        assertEquals("GooglePlay: DEVELOPER USER_CANCELED RESPONSE_CODE:1", parts[2]);
        JSONObject order = new JSONObject(parts[3]);
        assertEquals(productId, order.getString("product_id"));
        return order.getString("order_id");
    }

    private static FPXProductData product(String id) {
        return ProductManager.getInstance().getFPXProduct(id);
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /**
     * Pumps the main looper every 20 ms for a fixed time; used where a test must show that
     * something did not happen.
     */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Polls for up to 10 s, idling the main looper each turn so posted callbacks run; throws
     * AssertionError on timeout or interruption.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
