package com.obterex.sdk.bi.internal.db;

import android.content.ContentValues;

import com.obterex.sdk.bi.bean.ReportCacheEvent;
import com.obterex.sdk.core.orm.DbManagerImpl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The BI cache table (bi_cache): events kept before they are reported. */
public class CacheDBHelper {
    private static final CacheDBHelper sInstance = new CacheDBHelper();

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(r -> new Thread(r, "BI-Cache-DB"));

    public static CacheDBHelper getInstance() {
        return sInstance;
    }

    /** Runs a task on this helper's own thread, one after another. */
    public void exec(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    public void insert(ReportCacheEvent event) {
        ContentValues values = new ContentValues();
        values.put("event_name", event.getEventName());
        values.put("event_data", event.getEventData());
        DbManagerImpl.getDB().insertOrThrow("bi_cache", null, values);
    }
}
