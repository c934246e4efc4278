/*
 * Persists analytics data in one SQLite file through SQLiteOpenHelper. Events are inserted with an
 * empty metrics_id. An upload writes a metrics row, then stamps every unmarked event with that
 * row's id, and reads all marked events grouped by metrics row as JSON. After success it deletes
 * the marked events and all metrics. Small values such as counters, flags, the user id and a
 * queued close-session event live as text in the kv table, where a null value means the key is
 * absent.
 */
package com.netease.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.netease.analytics.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SQLite store behind EventHandler: events waiting for upload, the metrics of each upload
 * (events are marked with their metrics id while sent), and stored values in a key/value table.
 */
public class EventStore extends SQLiteOpenHelper {
    public static final String TAG = EventStore.class.getSimpleName();
    private static final String DATABASE_NAME = "analytics_events.db";

    /**
     * One shared helper per application context; getInstance is synchronized, so concurrent first
     * calls create a single instance.
     */
    private static EventStore instance;
    private final Context context;

    private EventStore(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    public static synchronized EventStore getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A caller with a different application context replaces the held instance with a new
        // helper.
        if (instance == null || instance.context != appContext) {
            instance = new EventStore(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file is first created. AUTOINCREMENT ids grow with insertion order,
        // and the ORDER BY id queries rely on that for send order.
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT NOT NULL, metrics_id INTEGER)");
        db.execSQL("CREATE TABLE metrics (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT NOT NULL, upload_number INTEGER)");
        db.execSQL("CREATE TABLE kv (k TEXT PRIMARY KEY, v TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * A missing key answers null, which every flag and getter below treats as not set.
     */
    private String get(String key) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT v FROM kv WHERE k = ?", new String[]{key});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Writing null deletes the row, so get answers null again; INSERT OR REPLACE keeps one row per
     * key.
     */
    private void put(String key, String value) {
        if (value == null) {
            getWritableDatabase().execSQL("DELETE FROM kv WHERE k = ?", new Object[]{key});
        } else {
            getWritableDatabase().execSQL("INSERT OR REPLACE INTO kv (k, v) VALUES (?, ?)", new Object[]{key, value});
        }
    }

    private long getLong(String key) {
        String value = get(key);
        // An absent key counts as 0. The keys read here are written only through Long.toString, so
        // parsing them succeeds.
        return value == null ? 0 : Long.parseLong(value);
    }

    private long increase(String key) {
        // Read, add one, write back: the first call on a missing key stores and returns 1.
        long value = getLong(key) + 1;
        put(key, Long.toString(value));
        return value;
    }

    public void setAppKey(String appKey) {
        put("app_key", appKey);
    }

    public String getUserId() {
        return get("user_id");
    }

    public void saveUserId(String userId) {
        put("user_id", userId);
    }

    public String getSuperProperties() {
        return get("super_properties");
    }

    public void saveSuperProperties(String json) {
        put("super_properties", json);
    }

    public boolean isActivated() {
        // Only the key's presence matters; the stored "1" is never read.
        return get("activated") != null;
    }

    public void markActivated() {
        put("activated", "1");
    }

    public boolean isAppActivated() {
        return get("app_activated") != null;
    }

    public void markAppActivated() {
        put("app_activated", "1");
    }

    /**
     * Also counts the session: getSessionNumber answers how many sessions were started.
     */
    public void saveSessionStartTime(long seconds) {
        put("session_start", Long.toString(seconds));
        increase("session_number");
    }

    public long getSessionNumber() {
        return getLong("session_number");
    }

    public long getLastCloseSessionTime() {
        return getLong("last_close");
    }

    /**
     * Holds the one close-session event not yet saved, and records the close time in seconds;
     * null drops the held event.
     */
    public boolean queueCloseSessionEvent(String event) {
        try {
            put("queued_close", event);
            if (event != null) {
                // Stored in whole seconds, so 5999 ms stores 5. If this second write fails, the
                // event stays queued but false is returned.
                put("last_close", Long.toString(System.currentTimeMillis() / 1000));
            }
            return true;
        } catch (SQLException e) {
            Logger.debug(TAG, "queueCloseSessionEvent failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Takes the held close-session event out of the queue.
     */
    public String getQueuedCloseSessionEvent() {
        String event = get("queued_close");
        if (event != null) {
            // Cleared on read, so a second call answers null until another event is queued.
            put("queued_close", null);
        }
        return event;
    }

    public boolean saveEvent(String event) {
        if (event == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("content", event);
        // SQLiteDatabase.insert answers -1 on failure. The new row's metrics_id is null, so the
        // event counts as uploadable.
        return getWritableDatabase().insert("events", null, values) != -1;
    }

    /**
     * All events still in the store, sent or not.
     */
    public long getUnsyncedEventCount() {
        return DatabaseUtils.longForQuery(getReadableDatabase(), "SELECT COUNT(*) FROM events", null);
    }

    /**
     * Events not yet marked for an upload.
     */
    public long getUploadableEventCount() {
        return DatabaseUtils.longForQuery(getReadableDatabase(), "SELECT COUNT(*) FROM events WHERE metrics_id IS NULL", null);
    }

    public long increaseUploadNumber() {
        return increase("upload_number");
    }

    public JSONObject getUploadStatistics() {
        JSONObject statistics = new JSONObject();
        try {
            // Counts only unmarked events; once markEvents has run, those events no longer count
            // here.
            statistics.put("events", getUploadableEventCount());
            statistics.put("sessions", getSessionNumber());
        } catch (JSONException e) {
            Logger.debug(TAG, "getUploadStatistics failed: " + e.getMessage());
        }
        return statistics;
    }

    /**
     * The new metrics id, or -1 when it could not be written.
     */
    public long saveMetrics(String metrics, long uploadNumber) {
        ContentValues values = new ContentValues();
        values.put("content", metrics);
        values.put("upload_number", uploadNumber);
        return getWritableDatabase().insert("metrics", null, values);
    }

    /**
     * Marks every unmarked event for this upload; false when none was marked.
     */
    public boolean markEvents(long metricsId) {
        SQLiteStatement statement = getWritableDatabase().compileStatement("UPDATE events SET metrics_id = ? WHERE metrics_id IS NULL");
        try {
            statement.bindLong(1, metricsId);
            // One update stamps every null metrics_id at once, so events saved later wait for the
            // next upload. Zero changed rows answers false.
            return statement.executeUpdateDelete() > 0;
        } finally {
            statement.close();
        }
    }

    /**
     * The marked events, as a JSON array of {"metrics": {...}, "events": [...]}, one per metrics
     * row. A batch whose upload failed stays marked and goes again with the next one.
     */
    public String getUploadData() {
        JSONArray batches = new JSONArray();
        SQLiteDatabase db = getReadableDatabase();
        // Every metrics row is read, including rows from earlier failed uploads, and each row gets
        // its own batch in id order.
        Cursor metrics = db.rawQuery("SELECT id, content FROM metrics ORDER BY id", null);
        try {
            while (metrics.moveToNext()) {
                JSONArray events = new JSONArray();
                Cursor cursor = db.rawQuery("SELECT content FROM events WHERE metrics_id = ? ORDER BY id", new String[]{metrics.getString(0)});
                try {
                    while (cursor.moveToNext()) {
                        // Each stored event is parsed back into an object, so the batch nests real
                        // JSON rather than quoted strings.
                        events.put(new JSONObject(cursor.getString(0)));
                    }
                } finally {
                    cursor.close();
                }
                JSONObject batch = new JSONObject();
                batch.put("metrics", new JSONObject(metrics.getString(1)));
                batch.put("events", events);
                batches.put(batch);
            }
        } catch (JSONException e) {
            // A JSONException stops the loop. Batches already built are still returned, and with
            // none built the result is "[]".
            Logger.debug(TAG, "getUploadData failed: " + e.getMessage());
        } finally {
            metrics.close();
        }
        return batches.toString();
    }

    public void deleteUploadedData() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Both deletes run in one transaction, so events and metrics are removed together or
            // not at all. Events saved since marking keep a null metrics_id and stay.
            db.execSQL("DELETE FROM events WHERE metrics_id IS NOT NULL");
            db.execSQL("DELETE FROM metrics");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * These let a caller group several of the writes above into one transaction; each begin must
     * be closed by endTransaction on the same thread.
     */
    public void beginTransaction() {
        getWritableDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getWritableDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        getWritableDatabase().endTransaction();
    }

    public long getDatabaseSize() {
        SQLiteDatabase db = getReadableDatabase();
        // Page count times page size gives the size in bytes: 10 pages of 4096 bytes give 40960.
        return DatabaseUtils.longForQuery(db, "PRAGMA page_count", null) * db.getPageSize();
    }
}
