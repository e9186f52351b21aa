package com.obterex.sdk.core.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.milavia.sdk.base.log.FunLog;

/**
 * The SDK's one SQLite database: the pay orders (fpx_order) and the BI events to send (bi_report)
 * and to keep (bi_cache). initDB may be called any number of times; it opens the database once per
 * application.
 */
public final class DbManagerImpl {
    private static final String DB_NAME = "fpx_sdk.db";
    private static final int DB_VERSION = 1;

    private static SQLiteOpenHelper sHelper;
    private static Context sAppContext;

    private DbManagerImpl() {
    }

    public static synchronized void initDB(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sHelper != null && sAppContext == app) {
            return;
        }
        sAppContext = app;
        sHelper = new SQLiteOpenHelper(app, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE fpx_order (order_id TEXT PRIMARY KEY, data TEXT NOT NULL)");
                db.execSQL("CREATE TABLE bi_report (id INTEGER PRIMARY KEY AUTOINCREMENT, event_name TEXT, event_data TEXT NOT NULL, immediately INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE bi_cache (id INTEGER PRIMARY KEY AUTOINCREMENT, event_name TEXT, event_data TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        FunLog.i("[DbManagerImpl] database opened: {0}", DB_NAME);
    }

    /** The open database; throws when initDB has not run. */
    public static synchronized SQLiteDatabase getDB() {
        if (sHelper == null) {
            throw new IllegalStateException("DbManagerImpl.initDB has not been called");
        }
        return sHelper.getWritableDatabase();
    }
}
