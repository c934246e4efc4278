/*
 * Records analytics events on a single looper thread, where handleMessage maps each message number
 * to a method, so sessions, events, profiles, super properties and timers change in the order
 * messages arrive. Most events end in saveEvent, which adds the session id, user id, timer
 * duration, super properties and last location, writes the JSON to EventStore and calls
 * scheduleUpload. upload ties stored events to a metrics row inside a transaction and hands the
 * data to a DataUploadHandler on a separate static HandlerThread, with the uploading flag keeping
 * one batch in flight. The user id and super properties are also kept in EventStore so init can
 * restore them.
 */
package com.netease.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.netease.analytics.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class EventHandler extends Handler {
    public static final String TAG = EventHandler.class.getSimpleName();

    /**
     * Static, so every EventHandler instance shares one upload thread; its looper drives
     * uploadHandler, keeping that work off this handler's looper.
     */
    private static final HandlerThread handlerThread = DataTracker.createHandlerThread(DataUploadHandler.class.getSimpleName());
    private Handler uploadHandler;

    private Context context;
    private String appKey;
    private String channel;
    private String appVersion;
    /**
     * Upper-cased random UUID set by openSession, stamped on each event by saveEvent and kept when
     * resumeSession continues a session after a short pause.
     */
    private String sessionId;
    /**
     * Empty string rather than null when no one is logged in, so login can compare it with equals
     * without a null check.
     */
    private String userId;
    private String customId;
    /**
     * Screen name from the last message 18, reported as lastScreenName on the next screen event;
     * starts empty.
     */
    private String currentScreenName;
    private boolean sessionOpened;
    private boolean uploading;
    /**
     * Seconds since the epoch, as is sessionEndTime; resumeSession compares sessionEndTime with
     * the current second.
     */
    private long sessionStartTime;
    private long sessionEndTime;
    /**
     * Written by the location listener and by startLocationUpdates, read by saveEvent to fill
     * events that carry no coordinates; stays null until a location is known.
     */
    private Location lastLocation = null;

    boolean autoUpload;
    boolean sendOnWifi;

    private LocationManager locationManager = null;

    /**
     * Milliseconds of the last time scheduleUpload queued a delayed upload; the starting 0 makes
     * the first check pass.
     */
    private long lastUploadTime = 0;

    /**
     * Timers keyed by event id, added by startTimer and removed by the next saveEvent with the
     * same id; every access locks the map itself.
     */
    private final Map<String, DataTracker.EventTimer> eventTimers;

    /**
     * Properties added to every event of type "e"; saved to EventStore as JSON after each change,
     * and every access locks the map itself.
     */
    private final Map<String, String> superProperties;

    /**
     * Only onLocationChanged changes state: it replaces lastLocation so later events pick up the
     * newest fix. The other callbacks only log.
     */
    private LocationListener locationListener = new LocationListener()
    {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
            Logger.debug(LocationListener.class.getSimpleName(), "onLocationChanged is called");
            Logger.info(LocationListener.class.getSimpleName(), "time: " + location.getTime());
            Logger.info(LocationListener.class.getSimpleName(), "Longitude: " + location.getLongitude());
            Logger.info(LocationListener.class.getSimpleName(), "Latitude: " + location.getLatitude());
            Logger.info(LocationListener.class.getSimpleName(), "Altitude: " + location.getAltitude());
        }

        @Override
        public void onProviderDisabled(String provider) {
            Logger.debug(LocationListener.class.getSimpleName(), "onProviderDisabled is called: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Logger.debug(LocationListener.class.getSimpleName(), "onProviderEnabled is called: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Logger.debug(LocationListener.class.getSimpleName(), "onStatusChanged is called. provider: " + provider + ", status: " + status);
        }
    };

    /**
     * Only stores settings and creates the maps; nothing is read from EventStore until init runs
     * as message 0.
     */
    public EventHandler(Context context, String appKey, String channel, String appVersion, Looper looper, boolean autoUpload, boolean sendOnWifi) {
        super(looper);
        this.context = context;
        this.appKey = appKey;
        this.channel = channel;
        this.appVersion = appVersion;
        this.autoUpload = autoUpload;
        this.sendOnWifi = sendOnWifi;
        this.userId = "";
        this.currentScreenName = "";
        this.sessionOpened = false;
        this.uploading = false;
        // The upload handler receives this instance and the shared thread's looper, so its
        // messages are handled on the upload thread.
        this.uploadHandler = new DataUploadHandler(this, handlerThread.getLooper());
        this.eventTimers = new HashMap<String, DataTracker.EventTimer>();
        this.superProperties = new HashMap<String, String>();
    }

    void init() {
        Logger.debug(TAG, "Initializing ...");
        // The app key is set on the store before this method reads or writes anything else in it.
        EventStore eventStore = EventStore.getInstance(this.context);
        eventStore.setAppKey(this.appKey);

        // Runs before the stored user id is loaded, so the activation event is built while userId
        // is still empty.
        trackAppActivation();

        String userId = eventStore.getUserId();
        // A stored literal "null" counts as no value and leaves userId empty.
        if (userId != null && !"null".equals(userId)) {
            this.userId = userId;
            Logger.debug(TAG, "read userId from db: " + userId);
        }

        String superProperties = eventStore.getSuperProperties();
        // Fills the existing map from the stored JSON instead of replacing the map object.
        EventJson.jsonToMap(superProperties, this.superProperties);
        Logger.debug(TAG, "read SuperProperties from db: " +EventJson.mapToJson(this.superProperties));
    }

    void openSession() {
        Logger.debug(TAG, "Begin to open session");
        if (this.isSessionOpened()) {
            Logger.debug(TAG, "Session is already opened, abort");
            return;
        }

        EventStore eventStore = EventStore.getInstance(this.context);
        // Above 500000 as reported by getDatabaseSize, no session is opened. A da_db_full event is
        // recorded, and the method returns with sessionOpened false, so events that require a
        // session are dropped until a later open succeeds.
        if (eventStore.getDatabaseSize() > 500000) {
            Logger.debug(TAG, "Database is over size, abort open");
            this.setSessionOpened(true);
            this.saveEvent("ie", "da_db_full", 0, 0, 0, "", "", null, false);
            this.setSessionOpened(false);
            return;
    	}

        // The previous session's close event waits in a queue instead of the events table so a
        // quick resume can cancel it; a new open is where it becomes final. If saving it fails it
        // is queued again so it is not lost.
        String queuedCloseSessionEvent = eventStore.getQueuedCloseSessionEvent();
        if (queuedCloseSessionEvent != null) {
            if (!eventStore.saveEvent(queuedCloseSessionEvent)) {
                Logger.debug(TAG, "Failed to save the queued close session event to db, restore it to queue");
                eventStore.queueCloseSessionEvent(queuedCloseSessionEvent);
            }
            Logger.debug(TAG, "Queued close session event is saved to db");
        }

        // The start time and the open event are written in one transaction. sessionOpened is set
        // only after setTransactionSuccessful, so an exception here leaves the session closed, and
        // endTransaction ends the transaction without that success mark.
        eventStore.beginTransaction();
        try {
            long lastCloseSessionTime = eventStore.getLastCloseSessionTime();
            this.sessionStartTime = System.currentTimeMillis() / 1000;
            eventStore.saveSessionStartTime(this.sessionStartTime);
            long sessionNumber = eventStore.getSessionNumber();
            this.sessionId = UUID.randomUUID().toString().toUpperCase();
            long intervalFromLastSession = 0;
            // With no earlier close (stored time 0) the gap stays 0; otherwise, for example, a
            // last close at 1000 and a start at 1300 give 300 seconds.
            if (lastCloseSessionTime > 0) {
                intervalFromLastSession = this.sessionStartTime - lastCloseSessionTime;
            }
            String openSessionEvent = EventJson.buildOpenSessionEvent(this.sessionId, this.userId, this.sessionStartTime, sessionNumber, intervalFromLastSession, 0, 0);
            Logger.debug(TAG, "Open session event is generated as: \n" + openSessionEvent);
            eventStore.saveEvent(openSessionEvent);

            eventStore.setTransactionSuccessful();
            this.setSessionOpened(true);
            Logger.debug(TAG, "Finish openning session");
        } finally {
            eventStore.endTransaction();
        }
    }

    void closeSession() {
        Logger.debug(TAG, "Begin to close session");
        if (!this.isSessionOpened()) {
            Logger.debug(TAG, "Session is not opened, abort");
            return;
        }

        // The close event is queued, not saved: openSession saves it later and resumeSession can
        // discard it. The session is marked closed even if queueing fails.
        this.sessionEndTime = System.currentTimeMillis() / 1000;
        String closeSessionEvent = EventJson.buildCloseSessionEvent(this.sessionId, this.sessionStartTime, this.sessionEndTime, this.userId, 0, 0);
        Logger.debug(TAG, "Close session event is generated as:\n" + closeSessionEvent);
        if (EventStore.getInstance(this.context).queueCloseSessionEvent(closeSessionEvent)) {
            Logger.debug(TAG, "Close session is queued to db");
            Logger.debug(TAG, "Finish closing session");
        } else {
            Logger.debug(TAG, "Failed to close session");
        }
        this.setSessionOpened(false);
    }

    void resumeSession() {
        Logger.debug(TAG, "Begin to resume session");
        if (this.isSessionOpened()) {
            Logger.debug(TAG, "Session is already opened, abort");
        } else {
            // A resume within 60 seconds of the last close keeps the old sessionId and start time
            // and drops the queued close event. Closed at second 1000 and resumed at 1045 gives
            // 45, so the session goes on; at 1061 a new session opens. sessionEndTime starts at 0,
            // so a resume before any close opens a new session.
            if ((System.currentTimeMillis() / 1000 - this.sessionEndTime) <= 60) {
                this.setSessionOpened(true);
                EventStore.getInstance(context).queueCloseSessionEvent(null);
                Logger.debug(TAG, "Resume decides to reopen the session, queued closed session event is removed.");
            } else {
                Logger.debug(TAG, "Resume decides to open a new session");
                // When autoUpload is on, a new session also sends pending events at once.
                openSession();
                if (autoUpload) {
                    upload();
                }
            }
    	}
    }

    void trackCampaignActivation() {
        EventStore eventStore = EventStore.getInstance(this.context);
        // Checks the isActivated flag, which is separate from the isAppActivated flag used by
        // trackAppActivation; message 9 sets it.
        if (eventStore.isActivated()) {
            Logger.debug(TAG, "This App has already been activated, abort");
            return;
        }

        // Same activation info as trackAppActivation, but handed straight to the upload handler
        // instead of being stored as an event.
        String campaignInfo = EventJson.buildActivationInfo(this.context, this.appKey, this.channel, this.appVersion);
        Logger.debug(TAG, "Generate campaign info as " + campaignInfo);
        if (campaignInfo == null || campaignInfo.length() == 0) {
            Logger.debug(TAG, "Campaign info is invalid, abort");
            return;
        }

        // message 1 asks the upload handler to send the activation
        if (this.uploadHandler.sendMessage(this.uploadHandler.obtainMessage(1, campaignInfo))) {
            Logger.debug(TAG, "Sending activation message ...");
        } else {
            Logger.debug(TAG, "Failed to start sending activation message");
        }
    }

    void trackAppActivation() {
        EventStore eventStore = EventStore.getInstance(this.context);
        // A stored flag keeps da_activate to one record. The flag is set only after the event is
        // saved, so an exception before that leaves it clear and a later init tries again.
        if (eventStore.isAppActivated()) {
            Logger.debug(TAG, "This App has already been app_activated, abort");
            return;
        }

        String info = EventJson.buildActivationInfo(this.context, this.appKey, this.channel, this.appVersion);
        Logger.debug(TAG, "Generate app activation info as " + info);
        if (info == null || info.length() == 0) {
            Logger.debug(TAG, "app activation info is invalid, abort");
            return;
        }

        HashMap<String, String> custom = new HashMap<String, String>();
        // The activation JSON is flattened into the event's custom properties.
        EventJson.jsonToMap(info, custom);
        this.saveEvent("ie", "da_activate", 0, 0, 0, "", "", custom, false);

        eventStore.markAppActivated();
        Logger.debug(TAG, "Mark app as app_activated");
    }

    /**
     * Fills in what callers leave out, stores one JSON event and lets scheduleUpload decide when
     * to send. A duration of 0 and coordinates of (0, 0) mean not given.
     */
    void saveEvent(String type, String id, int duration, double latitude, double longitude, String label, String content, Map<String, String> custom, boolean requireSession) {
        // Every direct call in this class passes false for requireSession; only message 4 can pass
        // true, and such events are dropped while no session is open.
        if (requireSession && !this.isSessionOpened()) {
            Logger.debug(TAG, "Session is not opened, abort");
        } else {
            long when = System.currentTimeMillis();
            DataTracker.EventTimer eventTimer = null;
            // The timer for this id is removed even when a duration is passed in, so each timer
            // serves at most one event.
            if (id != null) {
                synchronized (eventTimers) {
                    eventTimer = eventTimers.get(id);
                    eventTimers.remove(id);
                }
            }
            // A caller-given duration wins. With 0, the timer supplies both the duration and its
            // start time, so the event is dated when timing began rather than when it was saved.
            if (duration == 0 && eventTimer != null) {
                duration = (int) eventTimer.getDuration();
                when = eventTimer.getStartTime();
            }
            // A fresh map leaves the caller's map and the shared superProperties unchanged; the
            // caller's properties are merged first, then the super properties.
            Map<String, String> customPlus = new HashMap<String, String>();
            EventJson.mergeProperties(custom, customPlus, true);
            // Super properties apply only to type "e"; the "ie" events built in this class never
            // get them.
            if (type.equals("e")) {
                synchronized (superProperties) {
                    EventJson.mergeProperties(superProperties, customPlus, false);
                }
            }

            // Exactly (0, 0) counts as no coordinates and is replaced by the last known location
            // when there is one.
            if (latitude == 0 && longitude == 0) {
                if (lastLocation != null) {
                    latitude = lastLocation.getLatitude();
                    longitude = lastLocation.getLongitude();
                }
            }
            String event = EventJson.buildEvent(type, id, this.sessionId, when, duration, this.userId, latitude, longitude, label, content, customPlus);
            EventStore.getInstance(this.context).saveEvent(event);

            Logger.debug(TAG, "Event is saved to db:\n" + event);

            // Every saved event passes through scheduleUpload, which may upload now or queue a
            // delayed upload.
            this.scheduleUpload();
        }
    }

    /**
     * Two triggers, both read from NetworkConfig: an immediate upload when too many events wait,
     * and a delayed message 3 queued no more than once per interval.
     */
    void scheduleUpload() {
        EventStore eventStore    = EventStore.getInstance(this.context);
        long unsyncedEvents      = eventStore.getUnsyncedEventCount();

        // Size trigger: with a max of 100, the 101st unsynced event starts an upload at once.
        // There is no return here, so the interval check below still runs.
        if (NetworkConfig.getInstance().isSizeUploadEnabled() && (unsyncedEvents > NetworkConfig.getInstance().getMaxEventCount())) {
            upload();
        }

        if (!NetworkConfig.getInstance().isIntervalUploadEnabled()) {
            return;
        }

        long uploadInterval = NetworkConfig.getInstance().getUploadInterval();
        long now = System.currentTimeMillis();
        // Interval trigger: with an interval of 30000 ms, the first event after start
        // (lastUploadTime 0) queues message 3 to run 30000 ms later, and events in the following
        // 30000 ms queue no other.
        if (now - lastUploadTime >= uploadInterval) {
            Message message = this.obtainMessage(3);
            this.sendMessageDelayed(message, uploadInterval);
            this.lastUploadTime = now;
            Logger.debug(TAG, String.format("call upload() after %d ms", uploadInterval));
        }
    }

    /**
     * Runs as message 3 and from the triggers above. The uploading flag allows only one batch in
     * flight. It is raised once the batch is read, so a failed step leaves it clear, and it is
     * cleared on message 6 or 7.
     */
    void upload() {
        Logger.debug(TAG, "Begin to upload");
        if (this.isUploading()) {
            Logger.debug(TAG, "Uploading is already in progress, abort");
            return;
        }

        // With sendOnWifi set, nothing is uploaded unless DeviceInfo reports "wifi"; the events
        // stay stored for a later try.
        if (this.sendOnWifi == true && !DeviceInfo.getNetworkType(context).equals("wifi")) {
            Logger.debug(TAG, "Cancel uploading because wifi is not on, abort");
            return;
        }

        EventStore eventStore = EventStore.getInstance(this.context);
        // A count of zero or less means there is nothing to send, so no upload number or metrics
        // row is used up.
        long markedForUploadEventsCount = eventStore.getUploadableEventCount();
        if (markedForUploadEventsCount <= 0) {
            Logger.debug(TAG, "No marked for uploading events exists, abort");
            return;
        }

        eventStore.beginTransaction();
        try {
            // Each batch takes the next upload number, which goes into the metrics JSON and is
            // saved with the metrics row.
            long uploadIndex = eventStore.increaseUploadNumber();
            Logger.debug(TAG, "Upload number is increased to " + Long.toString(uploadIndex));

            String metricsInfo = EventJson.buildMetrics(uploadIndex, eventStore.getUploadStatistics(), (System.currentTimeMillis() / 1000), this.appKey, this.channel, this.appVersion, this.customId, this.context);
            long metricsId = eventStore.saveMetrics(metricsInfo, uploadIndex);
            boolean result = true;
            // -1 from saveMetrics means no row was written; the events are not marked and the
            // transaction ends without being marked successful.
            if (metricsId == -1) {
                Logger.debug(TAG, "Failed to save metrics to db");
                result = false;
            }
            Logger.debug(TAG, "Save metrics to db with metrics id: " + Long.toString(metricsId));

            if (result) {
                // Ties the pending events to this metrics row; the transaction is marked
                // successful only when this and the metrics save both succeed.
                result = eventStore.markEvents(metricsId);
                Logger.debug(TAG, "Mark events with metrics id " + Long.toString(metricsId));
            }

            if (result) {
                eventStore.setTransactionSuccessful();
            } else {
                Logger.debug(TAG, "Failed to prepare uploading, rollback");
                this.setUploading(false);
                return;
            }
        } finally {
            eventStore.endTransaction();
        }

        // The upload data is read only after the transaction has ended.
        String requestData = eventStore.getUploadData();
        Logger.debug(TAG, "Generate json string for uploading:\n" + requestData);
        this.setUploading(true);

        // message 0 asks the upload handler to post the data
        boolean ok = this.uploadHandler.sendMessage(this.uploadHandler.obtainMessage(0, new DataTracker.Payload(requestData, NetworkConfig.getInstance().getReceiverUrl())));
        // sendMessage returns false when the upload thread's looper is exiting; clearing the flag
        // then lets a later upload try again.
        if (ok) {
            Logger.debug(TAG, "Finish preparing, launch real uploading ...");
        } else {
            Logger.debug(TAG, "Failed to launch real uploading, abort");
            this.setUploading(false);
        }
    }

    void updateProfileSuperProperties(JSONObject profile) throws JSONException {
        // Sets $type on the caller's own object, so the profile is changed before being sent as
        // profile_common.
        profile.put("$type", "profile_common");
        Logger.debug(TAG, "ProfileSuperProperties are updated: " + profile.toString());
        this.sendProfile(profile);
    }

    void login(String userId) {
        // Kept so the signup event can report the previous id; userId is never null because the
        // constructor starts it empty.
        String savedUserId = this.userId;
        if (TextUtils.isEmpty(userId)) {
            // Null or empty becomes "", the same value logout uses for no user.
            userId = "";
        }
        this.userId = userId;
        EventStore.getInstance(this.context).saveUserId(userId);
        // userId is set before this event, so the login event already carries the new id.
        this.saveEvent("ie", "da_u_login", 0, 0.0, 0.0, "", "", null, false);
        // A signup event is added only when the id changes, for example from "" to "u1"; logging
        // in again as "u1" records only a login event.
        if (!savedUserId.equals(userId)) {
            Map<String, String> custom = new HashMap<String, String>();
            custom.put("oldUserId", savedUserId);
            custom.put("newUserId", userId);
            this.saveEvent("ie", "da_u_signup", 0, 0.0, 0.0, "", "", custom, false);
        }
    }

    void logout() {
        // The logout event is saved before userId is cleared, so it still carries the user who
        // logged out.
        this.saveEvent("ie", "da_u_logout", 0, 0.0, 0.0, "", "", null, false);
        this.userId = "";
        EventStore.getInstance(this.context).saveUserId(this.userId);
    }

    void startMission(String missionId) {
        Map<String, String> custom = new HashMap<String, String>();
        custom.put("missionId", missionId);
        this.saveEvent("ie", "da_s_mission", 0, 0.0, 0.0, "", "", custom, false);
    }

    void completeMission(String missionId) {
        Map<String, String> custom = new HashMap<String, String>();
        custom.put("missionId", missionId);
        this.saveEvent("ie", "da_c_mission", 0, 0.0, 0.0, "", "", custom, false);
    }

    void trackFailedMission(String missionId, String reason) {
        Map<String, String> custom = new HashMap<String, String>();
        custom.put("missionId", missionId);
        custom.put("reason", reason);
        this.saveEvent("ie", "da_f_mission", 0, 0.0, 0.0, "", "", custom, false);
    }

    /**
     * The whole profile is serialized into a single custom property, $userProfile, of a
     * da_user_profile event.
     */
    private void sendProfile(JSONObject profile) throws JSONException{
        Map<String, String> custom = new HashMap<String, String>();
        custom.put("$userProfile", profile.toString());
        this.saveEvent("ie", "da_user_profile", 0, 0, 0,  "", "", custom, false);
    }

    void sendProfileSingle(String key, String value, String profileName) throws JSONException {
        JSONObject profile = new JSONObject();
        profile.put("$type", profileName);
        profile.put(key, value);
        this.sendProfile(profile);
    }

    void sendProfileMap(Map<String, String> profileMap, String profileName) throws JSONException {
        // Built from the caller's map; a $type key already in that map is replaced by profileName.
        JSONObject profile = new JSONObject(profileMap);
        profile.put("$type", profileName);
        this.sendProfile(profile);
    }

    void deleteProfile() throws JSONException {
        JSONObject profile = new JSONObject();
        profile.put("$type", "profile_delete");
        this.sendProfile(profile);
    }

    void unsetProfile(String key) throws JSONException {
        JSONObject profile = new JSONObject();
        profile.put("$type", "profile_unset");
        profile.put(key, "");
        this.sendProfile(profile);
    }

    public void clearProfileCharges() throws JSONException {
        JSONObject profile = new JSONObject();
        profile.put("$type", "profile_charges_clear");
        this.sendProfile(profile);
    }

    public void trackCharges(double amount, Map<String, String> properties) throws JSONException {
        JSONObject profile = new JSONObject(properties);
        profile.put("$type", "profile_charges");
        // $time is in milliseconds, unlike the session times in this class, which are in seconds;
        // a $type or $amount key in properties is replaced.
        profile.put("$amount", amount);
        profile.put("$time", System.currentTimeMillis());
        this.sendProfile(profile);
    }

    public void registerSuperProperties(Map<String, String> superProperties) {
        synchronized (this.superProperties) {
            // A null map changes and writes nothing. Null keys or values become the string "null",
            // and the whole map is saved after each call so init restores the same set.
            if (superProperties != null) {
                for (String key : superProperties.keySet()) {
                    String value = superProperties.get(key);
                    if (key == null) {
                        key = "null";
                    }

                    if (value == null) {
                        value = "null";
                    }
                    this.superProperties.put(key, value);
                }

                String superPropertiesJson = EventJson.mapToJson(this.superProperties);
                EventStore.getInstance(this.context).saveSuperProperties(superPropertiesJson);
                Logger.debug(TAG, "SuperProperties are registered: " + superPropertiesJson);
            }
        }
    }

    public void registerSuperPropertiesOnce(Map<String, String> superProperties) {
        synchronized (this.superProperties) {
            if (superProperties != null) {
                for (String key : superProperties.keySet()) {
                    String value = superProperties.get(key);
                    if (key == null) {
                        key = "null";
                    }
                    // Keys already present keep their old value; the map is saved again even when
                    // nothing was added.
                    if (!this.superProperties.containsKey(key)) {
                        if (value == null) {
                            value = "null";
                        }
                        this.superProperties.put(key, value);
                    }
                }

                String superPropertiesJson = EventJson.mapToJson(this.superProperties);
                EventStore.getInstance(this.context).saveSuperProperties(superPropertiesJson);
                Logger.debug(TAG, "SuperProperties are registered Once: " + superPropertiesJson);
            }
        }
    }

    public void unregisterSuperProperty(String key) {
        synchronized (this.superProperties) {
            // An absent key leaves both the map and the store untouched.
            if (this.superProperties.containsKey(key)) {
                this.superProperties.remove(key);

                String superPropertiesJson = EventJson.mapToJson(this.superProperties);
                EventStore.getInstance(this.context).saveSuperProperties(superPropertiesJson);
                Logger.debug(TAG, String.format("%s in SuperProperties is unregistered: %s ", key, superPropertiesJson));
            }
        }
    }

    public void clearSuperProperties() {
        synchronized (this.superProperties) {
            this.superProperties.clear();
            // Stores an empty JSON object so init restores an empty map.
            EventStore.getInstance(this.context).saveSuperProperties("{}");
            Logger.debug(TAG, "SuperProperties are cleared: {}");
        }
    }

    public void startTimer(String eventId, TimeUnit timeUnit) {
        synchronized (eventTimers)
        {
            // Starting again with the same id replaces the earlier timer, so timing restarts from
            // now.
            eventTimers.put(eventId, new DataTracker.EventTimer(timeUnit));

            Logger.debug(TAG, String.format("trackTimer is called fot event with id = %s.", eventId));
        }
    }

    public void clearTimers() {
        synchronized (eventTimers) {
            eventTimers.clear();
            Logger.debug(TAG, "all TrackTimers are cleared.");
        }
    }

    public void startLocationUpdates() {
        int coarseLocation = context.getPackageManager().checkPermission("android.permission.ACCESS_COARSE_LOCATION", context.getPackageName());
        int fineLocation = context.getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", context.getPackageName());
        // Either permission is enough; with neither, nothing happens and lastLocation keeps its
        // value.
        if (coarseLocation == PackageManager.PERMISSION_GRANTED || fineLocation == PackageManager.PERMISSION_GRANTED) {
            this.locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            if (null != this.locationManager) {
                List<String> locationProviders = this.locationManager.getProviders(true);
                // GPS is preferred when enabled, with updates at most every 15000 ms and 10 m;
                // otherwise the network provider is used at 1000 ms and 10 m. The last known fix
                // seeds lastLocation so events can carry a location before the first callback,
                // though that fix can be null.
                if (locationProviders.contains(LocationManager.GPS_PROVIDER)) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15000, 10, locationListener);
                    Logger.debug(TAG, "Location service is provided by gps");
                } else if (locationProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, locationListener);
                    Logger.debug(TAG, "Location service is provided by network");
                }
            }
        }
    }

    public void stopLocationUpdates() {
        int coarseLocation = context.getPackageManager().checkPermission("android.permission.ACCESS_COARSE_LOCATION", context.getPackageName());
        int fineLocation = context.getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", context.getPackageName());
        if (coarseLocation == PackageManager.PERMISSION_GRANTED || fineLocation == PackageManager.PERMISSION_GRANTED) {
            // locationManager is set only by startLocationUpdates, so stopping before any start
            // does nothing.
            if (null != this.locationManager) {
                this.locationManager.removeUpdates(locationListener);
                Logger.debug(TAG, "Location service is stoped.");
            }
        }
    }

    boolean isSessionOpened() {
        return sessionOpened;
    }

    void setSessionOpened(boolean opened) {
        this.sessionOpened = opened;
    }

    boolean isUploading() {
        return uploading;
    }

    void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    void setSendOnWifi(Boolean sendOnWifi) {
        this.sendOnWifi = sendOnWifi;
    }

    void setAutoUpload(Boolean autoUpload) {
        this.autoUpload = autoUpload;
    }

    void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getAppKey() {
        return this.appKey;
    }

    protected void onAppEnterBackground() {
        synchronized (eventTimers) {
            try {
                Set<Map.Entry<String, DataTracker.EventTimer>> allEvents = this.eventTimers.entrySet();
                for (Map.Entry<String, DataTracker.EventTimer> eventItem : allEvents) {
                    if (eventItem != null) {
                        DataTracker.EventTimer eventTimer = eventItem.getValue();
                        if (eventTimer != null) {
                            // Adds the time since the last resume to the total and moves the
                            // resume time to now: a total of 2000 ms, resumed at 10000 and
                            // backgrounded at 15000, gives 7000. An exception ends the loop, so
                            // the remaining timers are not updated.
                            long eventAccumulatedDuration = eventTimer.getAccumulatedDuration() + System.currentTimeMillis() - eventTimer.getResumeTime();

                            eventTimer.setAccumulatedDuration(eventAccumulatedDuration);
                            eventTimer.setResumeTime(System.currentTimeMillis());

                            Logger.debug(TAG, String.format("EventTimer: eventId = %s, eventAccumulatedDuration = %d", eventItem.getKey(), eventAccumulatedDuration));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.debug(getClass().getSimpleName(), "appEnterBackground error:" + e.getMessage());
            }
        }
        this.stopLocationUpdates();
    }

    protected void onAppBecomeActive() {
        synchronized (eventTimers) {
            try {
                Set<Map.Entry<String, DataTracker.EventTimer>> allEvents = this.eventTimers.entrySet();
                for (Map.Entry<String, DataTracker.EventTimer> eventItem: allEvents) {
                    if (eventItem != null) {
                        DataTracker.EventTimer eventTimer = eventItem.getValue();
                        if (eventTimer != null) {
                            // Resetting the resume time means the time spent in the background is
                            // not added at the next background step.
                            eventTimer.setResumeTime(System.currentTimeMillis());
                        }
                    }
                }
            } catch (Exception e) {
                Logger.debug(getClass().getSimpleName(), "appBecomeActive error:" + e.getMessage());
            }
        }

        // Restarts the location updates stopped in onAppEnterBackground and, with autoUpload on,
        // tries an upload at once.
        this.startLocationUpdates();
        if (autoUpload) {
            upload();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages are handled one at a time on this looper. Any Throwable, including a payload of
        // the wrong type, is caught below and logged so the loop keeps running.
        super.handleMessage(msg);

        try {
            switch (msg.what) {
                case 0: {
                    this.init();
                    break;
                }
                case 1: {
                    this.openSession();
                    break;
                }
                case 2: {
                    this.closeSession();
                    break;
                }
                case 3: {
                    this.upload();
                    break;
                }
                case 4: {
                    // Unboxing the Integer and Double values throws if any is null; that exception
                    // ends this message and is logged below.
                    EventMessage payload = (EventMessage) msg.obj;

                    String type = payload.getType();
                    String id = payload.getId();
                    Integer duration = payload.getDuration();
                    Double latitude = payload.getLatitude();
                    Double longitude = payload.getLongitude();
                    String label = payload.getLabel();
                    String content = payload.getContent();
                    Map<String, String> custom = payload.getCustom();
                    boolean requireSession = payload.isSessionRequired();

                    this.saveEvent(type, id, duration, latitude, longitude, label, content, custom, requireSession);

                    break;
                }
                case 5: {
                    this.resumeSession();
                    break;
                }
                case 6: {
                    // Releases the uploading flag for the next batch and then deletes the sent
                    // one; a batch whose delete fails stays marked and goes again with the next.
                    this.setUploading(false);
                    EventStore.getInstance(this.context).deleteUploadedData();
                    Logger.debug(TAG, "Uploaded data is deleted from db");
                    break;
                }
                case 7: {
                    this.setUploading(false);
                    break;
                }
                case 8: {
                    this.trackCampaignActivation();
                    break;
                }
                case 9: {
                    // Sets the flag that trackCampaignActivation checks, so later campaign
                    // activation requests return early.
                    EventStore.getInstance(this.context).markActivated();
                    Logger.debug(TAG, "Mark app as activated");
                    break;
                }
                case 10: {
                    String userId = (String) msg.obj;
                    this.login(userId);
                    Logger.debug(TAG, "Login as " + userId);
                    break;
                }
                case 11: {
                    this.logout();
                    Logger.debug(TAG, "Login out");
                    break;
                }
                case 12: {
                    String missionId = (String) msg.obj;
                    this.startMission(missionId);
                    Logger.info(TAG, "Mission " + missionId + " began");
                    break;
                }
                case 13: {
                    String missionId = (String) msg.obj;
                    this.completeMission(missionId);
                    Logger.info(TAG, "Mission " + missionId + " accomplished");
                    break;
                }
                case 14: {
                    DataTracker.Payload payload = (DataTracker.Payload) msg.obj;
                    String missionId = (String) payload.first;
                    String reason = (String) payload.second;
                    this.trackFailedMission(missionId, reason);
                    Logger.info(TAG, "Mission " + missionId + " failed");
                    break;
                }
                case 15: {
                    Boolean autoUpload = (Boolean) msg.obj;
                    this.setAutoUpload(autoUpload);
                    Logger.debug(TAG, "Set auto upload on as " + autoUpload);
                    break;
                }
                case 16: {
                    Boolean sendOnWifi = (Boolean) msg.obj;
                    this.setSendOnWifi(sendOnWifi);
                    Logger.debug(TAG, "Set send on wifi on as " + sendOnWifi);
                    break;
                }
                case 17: {
                    DataTracker.Payload payload = (DataTracker.Payload) msg.obj;
                    double latitude = ((Double) payload.first).doubleValue();
                    double longitude = ((Double) payload.second).doubleValue();
                    this.saveEvent("ie", "da_location", 0, latitude, longitude, "", "", null, false);
                    break;
                }
                case 18: {
                    String screenName = (String) msg.obj;
                    Map<String, String> custom = new HashMap<String, String>();
                    custom.put("screenName", screenName);
                    // The previous name is recorded before currentScreenName moves on, so each
                    // screen event names the one before it; the first reports "".
                    custom.put("lastScreenName", this.currentScreenName);
                    this.currentScreenName = screenName;
                    this.saveEvent("ie", "da_screen", 0, 0.0, 0.0, "", "", custom, false);
                    break;
                }
                case 19: {
                    DataTracker.Payload payload = (DataTracker.Payload) msg.obj;
                    String eventId = (String) payload.first;
                    TimeUnit timeUnit = (TimeUnit) payload.second;

                    this.startTimer(eventId, timeUnit);
                    break;
                }
                case 20: {
                    this.onAppBecomeActive();
                    break;
                }
                case 21: {
                    this.onAppEnterBackground();
                    break;
                }
                case 22: {
                    this.clearTimers();
                    break;
                }
                case 23: {
                    Map<String, String> superProperties = (Map) msg.obj;
                    this.registerSuperProperties(superProperties);
                    break;
                }
                case 24: {
                    Map<String, String> superProperties = (Map) msg.obj;
                    this.registerSuperPropertiesOnce(superProperties);
                    break;
                }
                case 25: {
                    String key = (String) msg.obj;
                    this.unregisterSuperProperty(key);
                    break;
                }
                case 26: {
                    this.clearSuperProperties();
                    break;
                }
                // There is no case for 27; it falls to default like any other unlisted number.
                case 28: {
                    Map<String, String> profileMap = (Map) msg.obj;
                    this.sendProfileMap(profileMap, "profile_set");
                    break;
                }
                case 29: {
                    DataTracker.Payload payload = (DataTracker.Payload) msg.obj;
                    String key = (String) payload.first;
                    String value = (String) payload.second;
                    this.sendProfileSingle(key, value, "profile_set");
                    break;
                }
                case 30: {
                    Map<String, String> profileMap = (Map) msg.obj;
                    this.sendProfileMap(profileMap, "profile_set_once");
                    break;
                }
                case 31: {
                    DataTracker.Payload payload = (DataTracker.Payload) msg.obj;
                    String key = (String) payload.first;
                    String value = (String) payload.second;
                    this.sendProfileSingle(key, value, "profile_set_once");
                    break;
                }
                case 32: {
                    String key = (String) msg.obj;
                    this.unsetProfile(key);
                    break;
                }
                case 33: {
                    this.deleteProfile();
                    break;
                }
                case 34: {
                    DataTracker.Payload payload = (DataTracker.Payload) msg.obj;
                    double amount = ((Double) payload.first).doubleValue();
                    Map<String, String> properties = (Map) payload.second;
                    this.trackCharges(amount, properties);
                    break;
                }
                case 35: {
                    this.clearProfileCharges();
                    break;
                }
                case 36: {
                    JSONObject superProperties = (JSONObject) msg.obj;
                    this.updateProfileSuperProperties(superProperties);
                    break;
                }
                case 40: {
                    this.setCustomId((String) msg.obj);
                    Logger.debug(TAG, "Set custom id as " + msg.obj);
                    break;
                }
                default: {
                    Logger.debug(EventHandler.class.getName(), String.format("Can't handle this message：%d", msg.what));
                    break;
                }
            }
        } catch (Throwable e) {
            Logger.debug(TAG, "Exception occurs, name: " + e.toString() + " reason: " + e.getLocalizedMessage());
        }
    }
}
