/*
 * Mutable message object. The type, name, data and page name are fixed at construction; the config
 * value, push identifier, context and activity are set afterwards, only for the types that read
 * them. AnalyticsEventHandler reads just the fields that match the event's type.
 */
package br.com.normerio.revboaformanoandroid3.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * One message for the analytics library; which fields are set depends on the type.
 */
public class AnalyticsEvent {

    public enum EventType {
        SET_PRIVACY, SET_PUSH_IDENTIFIER, ACTION, STATE, MEDIA, APP_LAUNCH, APP_RESUME, APP_PAUSE
    }

    public final EventType type;
    public final String eventName;
    public final Map<String, Object> eventData;
    public final String pageName;

    public boolean configValue;
    public String pushIdentifier;
    public Context context;
    public Activity activity;

    public AnalyticsEvent(EventType type) {
        this(type, null, null, null);
    }

    public AnalyticsEvent(EventType type, String name, Map<String, Object> data) {
        this(type, name, data, null);
    }

    public AnalyticsEvent(EventType type, String name, Map<String, Object> data, String pageName) {
        this.type = type;
        this.eventName = name;
        this.eventData = data;
        this.pageName = pageName;
    }

    /**
     * Type-only events carry no data, so nothing is added to them.
     */
    public void addNetwork(boolean online) {
        // The caller's map is changed in place: "dps.network" becomes "Online" or "Offline".
        if (eventData != null) {
            eventData.put("dps.network", online ? "Online" : "Offline");
        }
    }

    public void addOrientation(String orientation) {
        // A null orientation leaves the key absent and keeps any value already in the map.
        if (eventData != null && orientation != null) {
            eventData.put("dps.orientation", orientation);
        }
    }
}
