/*
 * Keeps BI events in the bi_report table. insert stores one and writes its row id back into the
 * event, getLastEvent reads the oldest rows in id order, and delete removes given events by that
 * id. An event therefore needs to come from insert or getLastEvent to carry an id that delete can
 * match. exec gives callers one background thread, so work queued through it runs one task at a
 * time.
 */
package com.obterex.sdk.bi.internal.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obterex.sdk.bi.bean.ReportEvent;
import com.obterex.sdk.core.orm.DbManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The BI events waiting to be sent (table bi_report), oldest first. */
public class ReportDBHelper {
    private static final ReportDBHelper sInstance = new ReportDBHelper();

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(r -> new Thread(r, "BI-DB"));

    public static ReportDBHelper getInstance() {
        return sInstance;
    }

    /** Runs a task on this helper's own thread, one after another. */
    public void exec(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    /** Stores the event and gives it its row id. */
    public void insert(ReportEvent event) {
        ContentValues values = new ContentValues();
        values.put("event_name", event.getEventName());
        values.put("event_data", event.getEventData());
        // The flag is stored as 1 or 0, and getLastEvent reads only 1 as true.
        values.put("immediately", event.isImmediately() ? 1 : 0);
        // insertOrThrow throws on failure instead of returning -1, so an event never gets -1 as
        // its id.
        long id = DbManagerImpl.getDB().insertOrThrow("bi_report", null, values);
        event.setId(id);
    }

    /** The oldest stored events, at most max of them. */
    public List<ReportEvent> getLastEvent(int max) {
        List<ReportEvent> list = new ArrayList<>();
        try (Cursor cursor = DbManagerImpl.getDB().rawQuery(
                "SELECT id, event_name, event_data, immediately FROM bi_report ORDER BY id LIMIT ?",
                new String[]{String.valueOf(max)})) {
            while (cursor.moveToNext()) {
                ReportEvent event = new ReportEvent(cursor.getString(1), cursor.getString(2), cursor.getInt(3) == 1);
                event.setId(cursor.getLong(0));
                list.add(event);
            }
        }
        return list;
    }

    public void delete(List<ReportEvent> events) {
        SQLiteDatabase db = DbManagerImpl.getDB();
        // One transaction makes the deletes take effect together: endTransaction commits only if
        // setTransactionSuccessful was reached.
        db.beginTransaction();
        try {
            for (ReportEvent event : events) {
                db.delete("bi_report", "id = ?", new String[]{String.valueOf(event.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
