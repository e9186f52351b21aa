package com.obterex.sdk.fpx.platform.product;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXProductData;
import com.obterex.sdk.fpx.platform.api.PlatformApi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's products, kept in FPXData: each maps the game's productId to the store's
 * outProductId. The list comes from the order server the first time it is asked for; the store's
 * answer then refreshes the local price, currency and amount.
 */
public class ProductManager {
    private static final ProductManager sInstance = new ProductManager();

    public static ProductManager getInstance() {
        return sInstance;
    }

    /** Gives the product list (null when the server has none), loading it from the server once. */
    public void getProductList(ProductListCallback cb) {
        List<FPXProductData> cached = FPXData.getInstance().getProductList();
        if (cached != null && !cached.isEmpty()) {
            cb.onProductList(cached);
            return;
        }
        PlatformApi.getProducts(result -> {
            JSONArray array = result.code == 1 && result.data != null ? result.data.optJSONArray("products") : null;
            if (array == null) {
                FunLog.w("[ProductManager] no product list: code {0} msg {1}", result.code, result.msg);
                cb.onProductList(null);
                return;
            }
            List<FPXProductData> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                FPXProductData product = new FPXProductData();
                product.productId = item.optString("product_id", null);
                product.outProductId = item.optString("out_product_id", null);
                product.price = item.optString("price", null);
                product.currency = item.optString("currency", null);
                product.amount = item.optString("amount", null);
                list.add(product);
            }
            FPXData.getInstance().setProductList(list);
            cb.onProductList(list);
        });
    }

    /** Copies the store's price, currency and amount onto the local products with the same outProductId. */
    public void refreshLocalProduct(List<FPXProductData> storeProducts) {
        List<FPXProductData> local = FPXData.getInstance().getProductList();
        if (local == null || storeProducts == null) {
            return;
        }
        for (FPXProductData store : storeProducts) {
            for (FPXProductData product : local) {
                if (product.outProductId != null && product.outProductId.equals(store.outProductId)) {
                    product.price = store.price;
                    product.currency = store.currency;
                    product.amount = store.amount;
                }
            }
        }
    }

    /** The product with the game's productId, or null. */
    public FPXProductData getFPXProduct(String productId) {
        List<FPXProductData> local = FPXData.getInstance().getProductList();
        if (local == null || productId == null) {
            return null;
        }
        for (FPXProductData product : local) {
            if (productId.equals(product.productId)) {
                return product;
            }
        }
        return null;
    }

    public interface ProductListCallback {
        void onProductList(List<FPXProductData> products);
    }
}
