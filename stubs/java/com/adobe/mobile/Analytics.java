/*
 * Stand-in for the Adobe Mobile analytics SDK (com.adobe.mobile); see Recorder.
 */
package com.adobe.mobile;

import android.content.Context;
import android.content.Intent;

import java.util.Map;
import java.util.TreeMap;

public final class Analytics {

    private Analytics() {
    }

    /**
     * Hits are dropped while the user has not opted in, as the library does.
     */
    public static void trackAction(String action, Map<String, Object> data) {
        if (Config.getPrivacyStatus() == MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN) {
            Recorder.record("trackAction " + action + " " + sorted(data));
        }
    }

    public static void trackState(String state, Map<String, Object> data) {
        if (Config.getPrivacyStatus() == MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN) {
            Recorder.record("trackState " + state + " " + sorted(data));
        }
    }

    /**
     * Only an opted-in user has a tracking identifier.
     */
    public static String getTrackingIdentifier() {
        return Visitor.getMarketingCloudId();
    }

    public static void processReferrer(Context context, Intent intent) {
        Recorder.record("processReferrer " + intent.getStringExtra("referrer"));
    }

    private static Map<String, Object> sorted(Map<String, Object> data) {
        return data == null ? null : new TreeMap<String, Object>(data);
    }
}
