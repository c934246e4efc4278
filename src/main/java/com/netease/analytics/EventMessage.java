/*
 * Immutable carrier that holds one event's fields exactly as given; it only stores and returns
 * them.
 */
package com.netease.analytics;

import java.util.Map;

/**
 * The payload of EventHandler message 4: one event to record.
 */
public class EventMessage {
    private final String type;
    private final String id;
    /**
     * Duration and the coordinates are boxed, so they can be null, which EventJson.buildEvent's
     * primitive parameters would not accept without a default.
     */
    private final Integer duration;
    private final Double latitude;
    private final Double longitude;
    private final String label;
    private final String content;
    private final Map<String, String> custom;
    private final boolean sessionRequired;

    public EventMessage(String type, String id, Integer duration, Double latitude, Double longitude, String label, String content, Map<String, String> custom, boolean sessionRequired) {
        this.type = type;
        this.id = id;
        this.duration = duration;
        this.latitude = latitude;
        this.longitude = longitude;
        this.label = label;
        this.content = content;
        // The map is kept by reference, so later changes to the caller's map show through
        // getCustom.
        this.custom = custom;
        this.sessionRequired = sessionRequired;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public Integer getDuration() {
        return duration;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getLabel() {
        return label;
    }

    public String getContent() {
        return content;
    }

    public Map<String, String> getCustom() {
        return custom;
    }

    public boolean isSessionRequired() {
        return sessionRequired;
    }
}
