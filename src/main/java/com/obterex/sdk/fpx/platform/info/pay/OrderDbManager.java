package com.obterex.sdk.fpx.platform.info.pay;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.core.orm.DbManagerImpl;

import org.json.JSONObject;

/**
 * Orders created on the order server and not yet verified (table fpx_order, keyed by order id), so
 * an unconsumed purchase can still be matched to its order after a restart.
 */
public class OrderDbManager {
    private static final OrderDbManager sInstance = new OrderDbManager();

    public static OrderDbManager getInstance() {
        return sInstance;
    }

    public void addOrder(FpxOrderInfo order) {
        ContentValues values = new ContentValues();
        values.put("order_id", order.getOrderId());
        values.put("data", order.toJObject().toString());
        DbManagerImpl.getDB().insertWithOnConflict("fpx_order", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The stored order, or null when there is none (or it cannot be read). */
    public FpxOrderInfo getOrder(String orderId) {
        if (orderId == null) {
            return null;
        }
        try (Cursor cursor = DbManagerImpl.getDB().rawQuery("SELECT data FROM fpx_order WHERE order_id = ?", new String[]{orderId})) {
            if (cursor.moveToFirst()) {
                return FpxOrderInfo.fromJObject(new JSONObject(cursor.getString(0)));
            }
        } catch (Exception e) {
            FunLog.e("[OrderDbManager] getOrder " + orderId, e);
        }
        return null;
    }

    public void deleteOrder(String orderId) {
        if (orderId != null) {
            DbManagerImpl.getDB().delete("fpx_order", "order_id = ?", new String[]{orderId});
        }
    }
}
