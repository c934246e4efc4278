/*
 * Tests EventHandler by posting numbered messages to it on the main looper and reading back the
 * JSON events it writes to EventStore's events table. Each test starts a local receiver server,
 * points NetworkConfig at it, and creates a handler that has already run message 0. Uploads go to
 * that server, so stopping the server tests failed uploads. Uploads finish asynchronously, so
 * await polls while idling the looper.
 */
package com.netease.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.velmedex.stub.StubServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private EventHandler handler;

    @Before
    public void setUp() throws Exception {
        startReceiver();
        start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void startReceiver() throws Exception {
        server = StubServer.start(0);
        // The receiver URL is set on the shared NetworkConfig before the handler is created, and
        // a4 sets it again after the server restarts.
        NetworkConfig.getInstance().setReceiverUrl(StubServer.baseUrl(server) + "receiver");
    }

    private void start() {
        // Built on the main looper, so send can run each message synchronously by idling it.
        handler = new EventHandler(context, "key1", "store", "1.0", Looper.getMainLooper(), false, false);
        // Message 0 runs first; a1 shows that it stores one da_activate event carrying the app
        // key.
        send(0, null);
    }

    private void send(int what, Object obj) {
        // idle() runs the queued message before send returns, so the store can be read right away.
        handler.obtainMessage(what, obj).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the id, the custom properties and whether the event needs a session vary; every other
     * field is fixed.
     */
    private static EventMessage event(String id, Map<String, String> custom, boolean requireSession) {
        return new EventMessage("e", id, 0, 0.0, 0.0, "", "", custom, requireSession);
    }

    private static Map<String, String> map(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private EventStore store() {
        // The same store is read across the handler restart in a1, where the user id and super
        // properties come back.
        return EventStore.getInstance(context);
    }

    /** All stored events, oldest first. */
    private List<JSONObject> events() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        // The content column holds each event as JSON text; ordering by id keeps the store's row
        // order.
        Cursor cursor = store().getReadableDatabase().rawQuery("SELECT content FROM events ORDER BY id", null);
        while (cursor.moveToNext()) {
            events.add(new JSONObject(cursor.getString(0)));
        }
        cursor.close();
        return events;
    }

    private List<JSONObject> events(String id) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject event : events()) {
            if (id.equals(event.getString("id"))) {
                found.add(event);
            }
        }
        return found;
    }

    private JSONObject only(String id) throws Exception {
        List<JSONObject> found = events(id);
        // Fails with the id as the message unless exactly one stored event has it.
        assertEquals(id, 1, found.size());
        return found.get(0);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 polls of 10 ms, about 5 seconds, idling the main looper between them.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void a1InitActivatesOnceSendsActivationAndRestoresUserAndSuperProperties() throws Exception {
        assertEquals("key1", only("da_activate").getJSONObject("custom").getString("appKey"));
        send(8, null);
        // Waits until the store reports activated; after that, the restart below must add no
        // second da_activate.
        await(() -> store().isActivated());
        send(10, "u1");
        send(23, map("tier", "gold"));

        // Restarts the handler on the same store; the next event must carry the stored user id and
        // super property.
        start();
        send(4, event("later", null, false));
        assertEquals(1, events("da_activate").size());
        JSONObject later = only("later");
        assertEquals("u1", later.getString("userId"));
        assertEquals("gold", later.getJSONObject("custom").getString("tier"));
    }

    @Test
    public void a2SessionsOpenCloseAndResume() throws Exception {
        send(1, null);
        // Opening twice must write one da_session_open.
        send(1, null);
        String sessionId = only("da_session_open").getString("sessionId");
        send(2, null);
        // A close does not write da_session_close at once. After message 5, a session event still
        // carries the first session id.
        assertTrue(events("da_session_close").isEmpty());
        send(5, null);
        send(4, event("tap", null, true));
        assertEquals(sessionId, only("tap").getString("sessionId"));

        // A close followed by an open writes the close event and then a new open, numbered 2 and
        // with a new session id.
        send(2, null);
        send(1, null);
        List<JSONObject> events = events();
        JSONObject close = events.get(events.size() - 2);
        JSONObject open = events.get(events.size() - 1);
        assertEquals("da_session_close", close.getString("id"));
        assertEquals(sessionId, only("da_session_close").getString("sessionId"));
        assertEquals(2, open.getLong("sessionNumber"));
        assertNotEquals(sessionId, open.getString("sessionId"));
    }

    @Test
    public void a3EventsWithPropertiesTimerScreenAndLocation() throws Exception {
        // An event that needs a session is not stored before a session is open.
        send(4, event("early", null, true));
        assertTrue(events("early").isEmpty());
        send(1, null);
        send(23, map("k", "super", "tier", "gold"));
        send(19, new DataTracker.Payload("buy", TimeUnit.MILLISECONDS));
        Thread.sleep(50);
        // The event's own k wins over the super property k, while tier still comes from the super
        // properties.
        send(4, new EventMessage("e", "buy", 0, 0.0, 0.0, "lbl", "cnt", map("k", "own"), true));
        JSONObject buy = only("buy");
        assertEquals("own", buy.getJSONObject("custom").getString("k"));
        assertEquals("gold", buy.getJSONObject("custom").getString("tier"));
        assertEquals("cnt", buy.getString("content"));
        // The timer for buy started before the 50 ms sleep, so its duration is at least 50.
        assertTrue(buy.getInt("duration") >= 50);

        send(18, "Home");
        send(18, "Detail");
        // The second screen event records the first screen name as lastScreenName.
        assertEquals("Home", events("da_screen").get(1).getJSONObject("custom").getString("lastScreenName"));
        send(17, new DataTracker.Payload(30.25, 120.5));
        JSONObject location = only("da_location");
        assertEquals(120.5, location.getDouble("longitude"), 0);
        // Super properties do not reach the location event.
        assertTrue(location.getJSONObject("custom").isNull("tier"));
    }

    @Test
    public void a4FailedUploadKeepsEventsAndTheNextUploadDeletesThem() throws Exception {
        send(1, null);
        send(40, "c9");
        // With the receiver stopped, the upload fails; the events stay unsynced and none count as
        // uploadable.
        server.stop(0);
        send(3, null);
        await(() -> !handler.isUploading());
        assertEquals(2, store().getUnsyncedEventCount());
        assertEquals(0, store().getUploadableEventCount());
        // The pending upload data still carries the customId set by message 40.
        JSONObject metrics = new JSONArray(store().getUploadData()).getJSONObject(0).getJSONObject("metrics");
        assertEquals("c9", metrics.getString("customId"));

        // With a new receiver, the next upload clears every unsynced event, including the one
        // added since.
        startReceiver();
        send(4, event("b", null, false));
        send(3, null);
        await(() -> store().getUnsyncedEventCount() == 0);
    }

    @Test
    public void eventsSavedWhileAnUploadIsInFlightStay() throws Exception {
        // sendEmptyMessage only queues the upload. send then idles the looper, running the upload
        // and the event save back to back, and the event saved during the upload must stay
        // unsynced.
        handler.sendEmptyMessage(3);
        send(4, event("late", null, false));
        await(() -> !handler.isUploading());
        assertEquals(1, store().getUnsyncedEventCount());
        only("late");
    }

    @Test
    public void uploadsGoOnAfterAStoreFailureInPreparingOrDeleting() throws Exception {
        SQLiteDatabase db = store().getWritableDatabase();
        // With kv renamed away, the store fails while the upload is prepared; once kv is back, the
        // next upload must still clear everything.
        db.execSQL("ALTER TABLE kv RENAME TO kv_off");
        send(3, null);
        db.execSQL("ALTER TABLE kv_off RENAME TO kv");
        send(3, null);
        await(() -> store().getUnsyncedEventCount() == 0);

        send(4, event("b", null, false));
        send(3, null);
        // Renaming events while an upload is in flight makes deleting the sent rows fail;
        // uploading must not stay stuck afterwards.
        db.execSQL("ALTER TABLE events RENAME TO events_off");
        await(() -> !handler.isUploading());
        db.execSQL("ALTER TABLE events_off RENAME TO events");
        send(4, event("c", null, false));
        send(3, null);
        await(() -> store().getUnsyncedEventCount() == 0);
    }

    @Test
    public void a5LoginLogoutMissionsAndProfile() throws Exception {
        send(10, "u1");
        // Logging in twice as u1 writes two login events but only one signup, whose oldUserId is
        // empty.
        send(10, "u1");
        assertEquals("u1", store().getUserId());
        assertEquals(2, events("da_u_login").size());
        assertEquals("", only("da_u_signup").getJSONObject("custom").getString("oldUserId"));
        send(11, null);
        // The logout event carries the user who left, and the stored user id is cleared
        // afterwards.
        assertEquals("u1", only("da_u_logout").getString("userId"));
        assertEquals("", store().getUserId());

        send(13, "m1");
        send(14, new DataTracker.Payload("m2", "timeout"));
        assertEquals("m1", only("da_c_mission").getJSONObject("custom").getString("missionId"));
        assertEquals("timeout", only("da_f_mission").getJSONObject("custom").getString("reason"));
        send(29, new DataTracker.Payload("age", "30"));
        // $userProfile is stored as JSON text inside custom, so it is parsed a second time.
        JSONObject profile = new JSONObject(only("da_user_profile").getJSONObject("custom").getString("$userProfile"));
        assertEquals("profile_set", profile.getString("$type"));
        assertEquals("30", profile.getString("age"));
    }
}
