/*
 * Bound to the main looper, so handleMessage always runs on the main thread. Senders post a
 * Message whose obj is an AnalyticsEvent, and the switch passes it to the matching static Config
 * or Analytics call of the Adobe mobile library.
 */
package br.com.normerio.revboaformanoandroid3.analytics;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.MobilePrivacyStatus;

/**
 * Hands each event to the analytics library on the main thread, whatever thread sent it.
 */
public class AnalyticsEventHandler extends Handler {

    /**
     * The tracker that sends the events; the library itself keeps the privacy status.
     */
    public AnalyticsEventHandler(AnalyticsTracker tracker) {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        // obj must be an AnalyticsEvent: any other type throws ClassCastException, and a null obj
        // fails on event.type.
        AnalyticsEvent event = (AnalyticsEvent) msg.obj;
        switch (event.type) {
            case SET_PRIVACY:
                // configValue true opts in and false opts out; no other status can be set this
                // way.
                Config.setPrivacyStatus(event.configValue
                        ? MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN : MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT);
                break;
            case SET_PUSH_IDENTIFIER:
                Config.setPushIdentifier(event.pushIdentifier);
                break;
            case ACTION:
            // MEDIA has no path of its own; it is sent as an action with the event name and data.
            case MEDIA:
                Analytics.trackAction(event.eventName, event.eventData);
                break;
            case STATE:
                // The page name wins when it is set; otherwise the event name is used as the state
                // name.
                Analytics.trackState(event.pageName != null ? event.pageName : event.eventName, event.eventData);
                break;
            case APP_LAUNCH:
                Config.setContext(event.context);
                break;
            case APP_RESUME:
                Config.collectLifecycleData(event.activity);
                break;
            case APP_PAUSE:
                Config.pauseCollectingLifecycleData();
                break;
        }
    }
}
