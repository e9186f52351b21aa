/*
 * Connects the SDK's payment calls to Google Play Billing through one shared singleton. init
 * builds a single BillingClient for the top activity and queries Google for details of the SDK's
 * products, then converts them to SDK product data and caches them through ProductManager. Every
 * billing call goes through execute, which runs the task at once when the connection is up and
 * otherwise connects first; isGoogleInitSuccess is the flag that the connection listener sets and
 * clears. pay creates a server order, stores it locally and launches the billing flow with the
 * order id attached. The purchase listener reports the result against lastPaymentOrderInfo, while
 * resume and game entry re-query owned purchases, verify them with the server and then consume
 * them.
 */
package com.obterex.sdk.fpx.google;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.milavia.sdk.base.event_dispatch.FunEventData;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.core.orm.DbManagerImpl;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXGameData;
import com.obterex.sdk.fpx.core.data.FPXProductData;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;
import com.obterex.sdk.fpx.platform.PlatformCallback;
import com.obterex.sdk.fpx.platform.PlatformTemplate;
import com.obterex.sdk.fpx.platform.api.PlatformApi;
import com.obterex.sdk.fpx.platform.bi.FPXTraceRisk;
import com.obterex.sdk.fpx.platform.info.pay.FpxOrderInfo;
import com.obterex.sdk.fpx.platform.info.pay.OrderDbManager;
import com.obterex.sdk.fpx.platform.product.ProductManager;
import com.obterex.sdk.fpx.platform.view.PlatformPayErrorView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PlatformGoogle extends PlatformTemplate {
    private Activity mActivity;
    /**
     * Null until the first product-details callback, then replaced as a whole by each query
     * result; getProductDetails searches it.
     */
    private List<ProductDetails> googleProductDetails = null;
    /**
     * Set just before each billing flow is launched, and the purchase listener reports every
     * result against it. If flows overlap, results are reported against the most recently launched
     * order.
     */
    private FpxOrderInfo lastPaymentOrderInfo = new FpxOrderInfo();//上一次发起支付的订单
    /**
     * Set true only by a successful billing setup and cleared on disconnect; execute reads it to
     * decide whether to connect first.
     */
    private boolean isGoogleInitSuccess = false;

    /**
     * Receives the result of launchBillingFlow. OK reports code 1, a user cancel reports 10303 and
     * every other code reports 10300. The purchases list is not read here; purchases are verified
     * and consumed only through queryPurchasesAsync and verifyOrder.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

            switch (billingResult.getResponseCode()) {
                case BillingClient.BillingResponseCode.OK:

                    // The success callback runs before the analytics block, so an exception while
                    // building the event cannot suppress it.
                    PlatformCallback.getInstance().payCallback(1, "支付完毕", null, lastPaymentOrderInfo);
                    try {
                        // 埋点
                        FunEventData eventData = new FunEventData();
                        eventData.put("productName", lastPaymentOrderInfo.getProductName());
                        eventData.put("productId", lastPaymentOrderInfo.getProductId());
                        eventData.put("currency", lastPaymentOrderInfo.getCurrency());
                        eventData.put("price", lastPaymentOrderInfo.getAmount());
                        eventData.put("fb_currency", lastPaymentOrderInfo.getCurrency());

                        FPXEventHandler.buildEvent().setTag("platform_purchase").putAll(eventData).post();
                    } catch (Exception e) {
                        FunLog.e("PlatformGoogle BillingClient.BillingResponseCode.OK:" + e);
                    }
                    return;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    PlatformCallback.getInstance().payCallback(10303, "GooglePlay: DEVELOPER USER_CANCELED RESPONSE_CODE:1", null, lastPaymentOrderInfo);
                    break;
                // Java matches cases by value, not position, so this default branch runs only for
                // codes no listed case covers. It uses a generic message when Google gives no
                // debug text.
                default:
                    String errMsg = TextUtils.isEmpty(billingResult.getDebugMessage()) ? "GooglePlay: error" : "GooglePlay: " + billingResult.getDebugMessage();
                    PlatformCallback.getInstance().payCallback(10300, errMsg, null, lastPaymentOrderInfo);
                    break;
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    PlatformCallback.getInstance().payCallback(10300, "GooglePlay: DEVELOPER ERROR RESPONSE_CODE:5", null, lastPaymentOrderInfo);
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    PlatformCallback.getInstance().payCallback(10300, "GooglePlay: ITEM_ALREADY_OWNED RESPONSE_CODE:7", null, lastPaymentOrderInfo);
                    break;
                case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                    // ITEM_NOT_OWNED and ITEM_UNAVAILABLE are the only codes that also show the
                    // error view to the user.
                    PlatformPayErrorView.showView(FunResUtil.getString("fpx_pay_fail_content"));
                    PlatformCallback.getInstance().payCallback(10300, "GooglePlay: ITEM_NOT_OWNED RESPONSE_CODE:8", null, lastPaymentOrderInfo);
                    break;
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    PlatformPayErrorView.showView("GooglePlay Fail:ITEM_UNAVAILABLE[4]");
                    PlatformCallback.getInstance().payCallback(10300, "GooglePlay: ITEM_UNAVAILABLE RESPONSE_CODE:4", null, lastPaymentOrderInfo);
                    break;
                case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                    PlatformCallback.getInstance().payCallback(10300, "GooglePlay: FEATURE_NOT_SUPPORTED RESPONSE_CODE:-2", null, lastPaymentOrderInfo);
                    break;
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    PlatformCallback.getInstance().payCallback(10300, "GooglePlay: SERVICE_DISCONNECTED RESPONSE_CODE:-1", null, lastPaymentOrderInfo);
                    break;
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    PlatformCallback.getInstance().payCallback(10300, "GooglePlay: SERVICE_UNAVAILABLE RESPONSE_CODE:2", null, lastPaymentOrderInfo);
                    break;
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    PlatformCallback.getInstance().payCallback(10300, "GooglePlay: BILLING_UNAVAILABLE RESPONSE_CODE:3", null, lastPaymentOrderInfo);
                    break;
                case BillingClient.BillingResponseCode.NETWORK_ERROR:
                    PlatformCallback.getInstance().payCallback(10300, "GooglePlay: NETWORK_ERROR RESPONSE_CODE:12", null, lastPaymentOrderInfo);
                    break;
            }
        }
    };

    /**
     * Created once in init. Before that it is null, so connect, handlePurchase and
     * queryPurchasesAsync do nothing.
     */
    private BillingClient billingClient = null;

    static {
        // Runs once, when the class is loaded, and logs this module's version identifiers.
        FunLog.logVersion("fpx.platform.google-pay", "1.16.0", "2.16.0", "eb00ff934703523505013bbf5f9198a100c1c240");
    }

    /**
     * The holder class creates the instance on first access, and the JVM's class initialisation
     * makes that creation happen exactly once.
     */
    public static PlatformGoogle getInstance() {
        return InstanceImpl.mInstance;
    }

    private static class InstanceImpl {
        private static final PlatformGoogle mInstance = new PlatformGoogle();
    }

    @Override
    public void attachBaseContext(Context context, String config) {
        FunLog.i("PlatformGoogle attachBaseContext.OK:");
    }

    @Override
    public void appOnCreate(Context context) {
        super.appOnCreate(context);
    }

    @Override
    public List<PermissionInfo> providerPermission() {
        return new ArrayList<>();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void init() {
        FunLog.d("---------- PlatformGoogle-IAP init----------");

        // The activity captured here is used both to build the client and to launch every later
        // billing flow.
        this.mActivity = ActivityStackManager.getInstance().getTopActivity();

        // The local database must be ready before OrderDbManager stores or reads orders.
        DbManagerImpl.initDB(this.mActivity);

        // Repeated init calls keep the first client, so only one purchase listener is ever
        // registered.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(this.mActivity)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }
        // Fills the product cache as soon as possible, connecting first if needed; with no fail
        // task, a failed setup is only logged.
        execute(() -> {
            queryProduct(null);
        });

        // Sets the channel name used by later risk traces.
        FPXTraceRisk.getInstance().channel="Google";
    }

    private void execute(Runnable executeTask) {
        execute(executeTask, null);
    }

    /**
     * While isGoogleInitSuccess is false, each call starts its own connection attempt, and the
     * task waits for that attempt's setup result.
     */
    private void execute(Runnable executeTask, Runnable failTask) {
        if (this.isGoogleInitSuccess) {
            executeTask.run();
        } else {
            connect(executeTask, failTask);
        }
    }
    /**
     * The task runs only when setup returns OK. On any other code failTask runs instead, when
     * given. With no billingClient neither runs.
     */
    private void connect(final Runnable executeTask, final Runnable failTask) {
        // The flag is set before the task runs, so any execute call made inside the task runs
        // directly instead of reconnecting.
        if (billingClient != null) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult != null) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            isGoogleInitSuccess = true;
                            if (executeTask != null) {
                                executeTask.run();
                            }
                        } else if (failTask != null) {
                            failTask.run();
                        }
                        FunLog.d("[PlatformGoogle-IAP init|onBillingSetupFinished] code:" + billingResult.getResponseCode());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Clearing the flag makes the next execute call reconnect before running its
                    // task.
                    isGoogleInitSuccess = false;
                    FunLog.d("[PlatformGoogle-IAP init|onBillingServiceDisconnected]");
                }
            });
        }
    }

    /**
     * Works in two async stages: ProductManager supplies the SDK product list, then Google is
     * asked for details of those ids. cb fires only after Google answers. It never fires when the
     * list is empty or the client is missing, and a pay waiting on it then never launches.
     */
    private void queryProduct(final OnQueryProductCallback cb) {
        // Created outside the callback but filled inside it, once the SDK product list arrives.
        List<QueryProductDetailsParams.Product> products=new ArrayList<>();

        ProductManager.getInstance().getProductList(productDataList -> {
            if (productDataList == null || productDataList.isEmpty() || billingClient == null) {
                return;
            }

            //根据游戏接入的商品ID 组装查询参数

            for (FPXProductData productData : productDataList) {
                // Entries without outProductId are skipped, because the Google query is keyed on
                // that id.
                if (productData        == null ||
                    productData.outProductId == null) {
                    continue;
                }
                // Every product is queried as a one-time in-app product, never as a subscription.
                products.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productData.outProductId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
            }

            //构建查询对象
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(products)
                            .build();
            //产品详情查询
            billingClient.queryProductDetailsAsync(queryProductDetailsParams,(billingResult, productDetailsList)->{
                FunLog.d("[queryProductDetailsAsync result] ：" + billingResult.getResponseCode());
                FunLog.d("[queryProductDetailsAsync productDetailsList size] ：" + productDetailsList.size());
                // Replaced rather than merged, so a product missing from the latest result can no
                // longer be found by getProductDetails.
                googleProductDetails = new ArrayList<>();
                googleProductDetails.addAll(productDetailsList);

                List<FPXProductData> fpxProductDataList = new ArrayList<>();

                for (ProductDetails productDetails : productDetailsList) {
                    FunLog.d("[queryProductDetailsAsync productDetails] ：" + productDetails.getProductId());
                    // Only details with a one-time offer become SDK product data; others stay in
                    // googleProductDetails but are not refreshed.
                    if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                        FPXProductData fpxProductData = new FPXProductData();
                        fpxProductData.outProductId = productDetails.getProductId();
                        fpxProductData.price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                        fpxProductData.currency = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                        // Converts micros to major units with two decimals, rounding half up. For
                        // example, 4990000 micros gives "4.99" and 1234567 micros gives "1.23".
                        fpxProductData.amount = new BigDecimal(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros())
                                .divide(new BigDecimal("1000000"), 2, RoundingMode.HALF_UP).toPlainString();
                        fpxProductDataList.add(fpxProductData);
                    }
                }
                // The details are processed whatever the response code; the code only decides what
                // the risk trace records.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    FPXTraceRisk.getInstance().payInit("success", 0, "");
                } else {
                    FPXTraceRisk.getInstance().payInit("fail", billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
                //刷新缓存
                ProductManager.getInstance().refreshLocalProduct(fpxProductDataList);
                // cb runs even when the query failed. pay then continues, and a product that was
                // not found is reported as 10300 in googlePay.
                if (cb != null) {
                    cb.onComplete();
                }
            });

        });
    }

    /**
     * amount is recorded only on the server order; the billing flow itself is built from the
     * product details alone.
     */
    @Override
    public void pay(float amount, final String productId, String productName, String productDesc, String extraParam) {
        // A billing connection that cannot be set up fails the pay with 10300.
        Runnable setupFailed = () -> PlatformCallback.getInstance().payCallback(10300, "GooglePlay: billing setup failed", null);

        // If no details are loaded (never queried, or the last query found none), they are
        // queried first, and the purchase starts in the query callback.
        if (googleProductDetails == null || googleProductDetails.isEmpty()) {
            // setupFailed covers only the connection stage. Once connected, reporting is left to
            // queryProduct and googlePay.
            execute(() -> {
                //未查询到产品信息 重新刷新一次
                queryProduct(() -> {
                    googlePay(amount, productId, productName, productDesc, extraParam);
                });
            }, setupFailed);
        } else {
            execute(() -> {
                googlePay(amount, productId, productName, productDesc, extraParam);
            }, setupFailed);
        }
    }

    private void googlePay(float amount, final String productId, String productName, String productDesc, String extraParam) {

        // The order combines the caller's arguments with the current user and game data.
        FpxOrderInfo fpxOrderInfo = new FpxOrderInfo();
        fpxOrderInfo.setAmount(String.valueOf(amount));
        fpxOrderInfo.setProductId(productId);
        fpxOrderInfo.setProductName(productName);
        fpxOrderInfo.setProductDesc(productDesc);
        fpxOrderInfo.setAccountId(FPXData.getInstance().getUserData().accountId);
        fpxOrderInfo.setGameRoleId(FPXData.getInstance().getGameData().roleId);
        fpxOrderInfo.setGameServerId(FPXData.getInstance().getGameData().serverId);
        fpxOrderInfo.setFpid(FPXData.getInstance().getGameData().fpId);
        fpxOrderInfo.setExtraData(extraParam);

        // Code 1 means the order was created. The same object is then stored, and its orderId
        // links the Google purchase back to this order.
        PlatformApi.createOrder(fpxOrderInfo, result -> {
            try {
                if (result.code == 1) {

                    // Stored before the flow starts, so verifyOrder can later find it by orderId.
                    OrderDbManager.getInstance().addOrder(fpxOrderInfo);

                    // The lookup and the billing flow launch run on the UI thread.
                    ThreadUtil.runOnUI(() -> {
                        final ProductDetails productDetails = getProductDetails(productId);

                        // Null when ProductManager does not know productId or the last Google
                        // query did not return its details.
                        if (productDetails == null) {
                            PlatformPayErrorView.showView(FunResUtil.getString("fpx_pay_fail_content"));
                            PlatformCallback.getInstance().payCallback(10300, "GooglePlay：getProductDetails not found，plz check google player account", null);
                            try {
                                Map<String, Object> map = new HashMap<>();
                                map.put("order_id", fpxOrderInfo.getOrderId());
                                map.put("transaction_id", "");
                                map.put("iap_product_name", fpxOrderInfo.getProductName());
                                map.put("base_price", fpxOrderInfo.getAmount());
                                map.put("currency", fpxOrderInfo.getCurrency());
                                map.put("price", fpxOrderInfo.getAmount());
                                map.put("status", "2");
                                map.put("reason", "GooglePlay：getProductDetails not found，plz check google player account");
                                // Traced under "payment", whereas reportGetOrderFail traces under
                                // "order_status".
                                FPXLogAgent.getInstance().traceEvent("payment", "core", map);
                            }catch (Throwable e){
                                e.printStackTrace();
                            }

                            return;
                        }
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                        productDetailsParamsList.add(
                                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
                        // Launch the billing flow
                        BillingFlowParams billingFlowParams =
                                BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList)
                                        .setObfuscatedAccountId(FPXData.getInstance().getUserData().accountId)
                                        .setObfuscatedProfileId(fpxOrderInfo.orderId)
                                        .build();
                        // Assigned only once launch is about to happen; failures before this point
                        // leave the previous order as the listener's target.
                        lastPaymentOrderInfo = fpxOrderInfo;
                        billingClient.launchBillingFlow(this.mActivity, billingFlowParams);
                    });
                } else {
                    // 10301 marks a failure to create the server order, distinct from the 10300
                    // billing failures.
                    PlatformCallback.getInstance().payCallback(10301, "pay fail(create order fail) code : " + result.code + " msg : " + result.msg, null);

                    reportGetOrderFail(fpxOrderInfo, result.msg);
                }
            } catch (Throwable e) {
                PlatformCallback.getInstance().payCallback(10301, "pay fail(create order fail throwable)", null);
                // result may be null here, so the fallback message is used instead of result.msg.
                if(result != null){
                    reportGetOrderFail(fpxOrderInfo, result.msg);
                }else {
                    reportGetOrderFail(fpxOrderInfo, "pay fail(create order fail)");
                }
            }
        });
    }


    /**
     * Best effort: errors while building or sending the trace are only printed.
     */
    private void reportGetOrderFail(FpxOrderInfo fpxOrderInfo, String msg) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("order_id", fpxOrderInfo.getOrderId());
            map.put("transaction_id", "");
            map.put("iap_product_name", fpxOrderInfo.getProductName());
            map.put("base_price", fpxOrderInfo.getAmount());
            map.put("currency", fpxOrderInfo.getCurrency());
            map.put("price", fpxOrderInfo.getAmount());
            map.put("status", "2");
            map.put("reason",  msg);
            FPXLogAgent.getInstance().traceEvent("order_status", "core", map);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the raw purchase JSON and its signature to the server, and consumes the purchase only
     * if the server accepts it.
     */
    private void verifyOrder(final Purchase purchase) {
        try {
            FunLog.e("PlatformGoogle-IAP verifyOrder");
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            if (accountIdentifiers != null) {
                final JSONObject verifyData = new JSONObject();
                FunJson.put(verifyData, "purchase_data", purchase.getOriginalJson());
                FunJson.put(verifyData, "data_signature", purchase.getSignature());

                // Prefers the profile identifier, which googlePay sets to the order id, and falls
                // back to the account identifier. For example, profile "A1" gives "A1", while an
                // empty profile gives the account id.
                final String orderId = TextUtils.isEmpty(accountIdentifiers.getObfuscatedProfileId())
                        ? accountIdentifiers.getObfuscatedAccountId()
                        : accountIdentifiers.getObfuscatedProfileId();

                // A stored order is verified with its full details; without one, verification goes
                // by id alone.
                FpxOrderInfo orderInfo = OrderDbManager.getInstance().getOrder(orderId);

                if (orderInfo != null) {
                    FunLog.e("PlatformGoogle-IAP verifyOrderGoogle data: " + orderInfo.toJObject());
                    PlatformApi.verifyOrderGoogle(orderInfo, verifyData.toString(), result -> {
                        if (result.code == 1) {
                            // Consume is requested and the local order is deleted without waiting
                            // for the consume result.
                            handlePurchase(purchase);
                            OrderDbManager.getInstance().deleteOrder(orderId);
                        } else {
                            // On rejection the purchase stays unconsumed and the local order is
                            // kept, so the next queryPurchasesAsync tries again.
                            FPXTraceRisk.getInstance().payEnd("fail", result.code, result.msg, orderInfo);
                        }
                    });
                } else {
                    PlatformApi.verifyOrder("", orderId, verifyData.toString(), result -> {
                        if (result.code == 1) {
                            handlePurchase(purchase);
                            OrderDbManager.getInstance().deleteOrder(orderId);
                        } else {
                            FPXTraceRisk.getInstance().payEnd("fail", result.code, result.msg, null);
                        }
                    });
                }
            } else {
                FunLog.e("PlatformGoogle-IAP verifyOrder fail: accountIdentifiers == null");
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            FunLog.e("PlatformGoogle-IAP verifyOrder fail: {0}", throwable.getMessage());
        }
    }

    /**
     * Consuming lets the same in-app product be bought again. The traces pass empty order info
     * rather than the verified order.
     */
    void handlePurchase(final Purchase purchase) {
        execute(() -> {
            if (billingClient == null) {
                return;
            }

            final ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            final ConsumeResponseListener listener = (consumeResult, outToken) -> {
                if (consumeResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    FunLog.w("[FPGooglePayHelper] ********** consumePurchase success **********");
                    FPXTraceRisk.getInstance().payConsume("success", 0, "", new FpxOrderInfo());
                    FPXTraceRisk.getInstance().payEnd("success", 0, "", new FpxOrderInfo());
                } else {
                    FPXTraceRisk.getInstance().payConsume("fail", consumeResult.getResponseCode(), consumeResult.getDebugMessage(), new FpxOrderInfo());
                    FPXTraceRisk.getInstance().payEnd("fail", consumeResult.getResponseCode(), consumeResult.getDebugMessage(), new FpxOrderInfo());
                    FunLog.w("[FPGooglePayHelper|consumePurchase] consume failed: {0}", consumeResult.getResponseCode());
                }
            };
            billingClient.consumeAsync(consumeParams, listener);
        });
    }

    /**
     * Throttled to one query per 2000 ms, with lastDate updated before the async work begins. For
     * example, a resume at 0 ms followed by enterGame at 1500 ms logs "ignore" for the second
     * call.
     */
    void queryPurchasesAsync() {
        if (billingClient == null) {
            FunLog.i("[Google|queryPurchasesAsync billingClient == null]");
            return;
        }

        final long now = System.currentTimeMillis();
        if (now - lastDate > 2000) {
            FunLog.i("[Google|queryPurchasesAsync]");

            lastDate = now;
            // The query is started from a background thread, connecting first if needed.
            ThreadUtil.exec(() -> {
                execute(() -> {
                    billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                            (billingResult, list) -> {
                                FunLog.i("[Google|queryPurchasesAsync] success");
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    for (Purchase purchase : list) {
                                        // Purchases in other states, such as pending, are skipped
                                        // until a later query finds them purchased.
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                            FunLog.i("[Google|queryPurchasesAsync] purchase data：" + purchase.getOriginalJson());
                                            verifyOrder(purchase);
                                        }
                                    }
                                }
                            });
                });
            });
        } else {
            FunLog.i("[Google|queryPurchasesAsync] ignore");
        }
    }

    /**
     * Maps the SDK productId to its outProductId through ProductManager, then returns the first
     * cached Google detail with that id.
     */
    private ProductDetails getProductDetails(String productId) {
        FPXProductData data = ProductManager.getInstance().getFPXProduct(productId);
        if (data == null) {
            return null;
        }
        for (ProductDetails item : googleProductDetails) {
            if (item == null) {
                continue;
            }
            if (data.outProductId.equals(item.getProductId())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Starting at 0 lets the first queryPurchasesAsync call always pass the throttle.
     */
    private long lastDate = 0;
    /**
     * Causes the first onResume to be skipped, so purchase recovery starts at the second resume or
     * at enterGame.
     */
    boolean isFirst = true;

    @Override
    public void onResume() {
        super.onResume();

        FunLog.i("[Google|onResume]");

        if (isFirst) {
            isFirst = false;
            return;
        }

        queryPurchasesAsync();
    }

    @Override
    public void enterGame(FPXGameData gameData) {
        super.enterGame(gameData);

        FunLog.i("[Google|enterGame]");

        // Entering the game triggers purchase recovery, subject to the same throttle.
        queryPurchasesAsync();
    }

    @Override
    public String getPlatformName() {
        return "google";
    }

    @Override
    public String getPlatformVersion() {
        // The same version string that the static block logs.
        return "2.16.0";
    }

    /**
     * Lets pay run googlePay only after the product-details query has answered.
     */
    interface OnQueryProductCallback {
        void onComplete();
    }
}
