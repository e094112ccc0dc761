/*
 * Stand-in for the Adobe Mobile analytics SDK (com.adobe.mobile); see Recorder.
 */
package com.adobe.mobile;

import android.app.Activity;
import android.content.Context;

public final class Config {

    private static volatile MobilePrivacyStatus _privacyStatus = MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT;

    private Config() {
    }

    public static void setContext(Context context) {
        Recorder.record("setContext");
    }

    public static void setPrivacyStatus(MobilePrivacyStatus status) {
        _privacyStatus = status;
        Recorder.record("setPrivacyStatus " + status);
    }

    public static MobilePrivacyStatus getPrivacyStatus() {
        return _privacyStatus;
    }

    public static void setPushIdentifier(String pushIdentifier) {
        Recorder.record("setPushIdentifier " + pushIdentifier);
    }

    public static void collectLifecycleData(Activity activity) {
        Recorder.record("collectLifecycleData " + activity.getClass().getSimpleName());
    }

    public static void pauseCollectingLifecycleData() {
        Recorder.record("pauseCollectingLifecycleData");
    }
}
