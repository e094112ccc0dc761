package br.com.normerio.revboaformanoandroid3.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.provider.Settings;

import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.R;
import br.com.normerio.revboaformanoandroid3.articlemodel.parser.OverlayType;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeAlertDialog;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.utils.AlertUtils;
import br.com.normerio.revboaformanoandroid3.utils.DeviceUtils;
import br.com.normerio.revboaformanoandroid3.utils.NetworkUtils;
import br.com.normerio.revboaformanoandroid3.utils.PreferencesService;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Visitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Analytics Implementation <br/>
 * Uses the Adobe Mobile library for tracking
 */
@Singleton
public class AnalyticsTracker {

    /* Libraries */
    @Inject
    AlertUtils _alertUtils;
    @Inject
    PreferencesService _preferencesService;
    @Inject
    SettingsService _settingsService;
    @Inject
    NetworkUtils _networkUtils;
    @Inject
    DeviceUtils _deviceUtils;

    private AnalyticsEventHandler _analyticsHandler;
    private Activity _cachedActivity = null;

    private AlertDialog _alertDialog;

    private boolean _optInStatus = false;
    private boolean _isHandlerInitialized = false;
    private final Object _handlerLock = new Object();

    public enum UrlDestination {
        IN_APP_VIEWER("InAppViewer"), // opened url in the app's viewer.
        IN_DEVICE_BROWSER("InDeviceBrowser"), // opened url in the system browser.
        IN_WEB_VIEWER("InWebViewer"); // opened url in a web viewer.

        private String _destination;

        UrlDestination(String destination) {
            this._destination = destination;
        }

        @Override
        public String toString() {
            return this._destination;
        }
    }

    /**
     * Singleton
     */
    @Inject
    public AnalyticsTracker() {
    }

    /**
     * Gets the configuration to determine if the app will actually ask for the user to opt-in
     *
     * @return boolean Whether or not to ask for opting in
     */
    public boolean isOptInDialogRequired() {
        final Boolean confStatus = _settingsService.getBoolean("Analytics/ShowOptInDialog");
        // True only when the config flag is set, the build is not preview, and no choice has been
        // saved yet. A missing config flag counts as false, so no dialog is shown.
        return confStatus != null && confStatus && !_settingsService.isPreview() && _preferencesService.getBoolean(
                PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS) == null;
    }

    /**
     * Sets the status whether the user has agreed to being tracked or not.
     *
     * @param userHasOptedIn Whether the user has agreed to being tracked or not, if null depend on the saved choice
     *                       or the build
     */
    public void setPrivacyStatus(Boolean userHasOptedIn) {
        // A null argument falls back to the saved choice. With no saved choice, preview builds opt
        // out and all other builds opt in. Every call sends a SET_PRIVACY event, even when the
        // status has not changed.
        if (userHasOptedIn == null) {
            final Boolean savedOptInStatus = _preferencesService.getBoolean(
                    PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS);

            // Didn't ask for opting in yet. Depend on the build type
            if (savedOptInStatus == null) {
                // For preview builds, private data must not be collected
                if (_settingsService.isPreview()) {
                    _optInStatus = false;
                } else {
                    _optInStatus = true;
                }
            }
            // User has already been asked if he want to opt in
            else {
                _optInStatus = savedOptInStatus;
            }
        } else if (userHasOptedIn) {
            _optInStatus = true;
        } else {
            _optInStatus = false;
        }

        // pass the message to the library
        final AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.SET_PRIVACY);
        event.configValue = _optInStatus;
        sendMessageToLibrary(event);
    }

    /**
     * Method to check the privacy coordinator status of ADBMobile.
     *
     * @return isOptInEnable
     */
    public boolean isOptedIn() {
        // Reflects only the last setPrivacyStatus call. It is false until the first call.
        return _optInStatus;
    }

    public void showEnableUsageTrackerPrompt(final Activity activity) {
        // The dialog is reused only for the same activity. For a different activity the old one is
        // dismissed and a new one is built on the new activity.
        if (_alertDialog != null && activity == _cachedActivity) {
            if (!_alertDialog.isShowing()) {
                _alertDialog.show();
            }
        } else {
            dismissEnableUsageTrackerPrompt();

            final ChromeAlertDialog builder = _alertUtils.createAlertBuilder();
            builder.setTitle(activity.getResources().getString(R.string.alert_enable_tracking_title));
            builder.setMessage(activity.getResources().getString(R.string.alert_enable_tracking));
            builder.setPositiveButton(R.string.alert_allow, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The choice is saved before setPrivacyStatus, so later null calls and
                    // isOptInDialogRequired see it.
                    _preferencesService.setBoolean(PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS, true);
                    setPrivacyStatus(true);
                }
            });
            builder.setNegativeButton(R.string.alert_do_not_allow, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    _preferencesService.setBoolean(PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS, false);
                    setPrivacyStatus(false);
                }
            });
            // Without a button press nothing is saved, so isOptInDialogRequired would keep
            // returning true.
            builder.setCancelable(false);
            _alertDialog = builder.show();
            _cachedActivity = activity;
        }
    }

    public void dismissEnableUsageTrackerPrompt() {
        if (_alertDialog != null) {
            _alertDialog.dismiss();
            _alertDialog = null;
        }
    }

    /**
     * Gets the current adobe tracking identifier, which will only be available if the user has opted in
     *
     * @return tracking identifier
     */
    public static String getTrackingIdentifier() {
        // check first if naming strategy has been implemented
        String trackingId = Analytics.getTrackingIdentifier();

        // otherwise  get Marketing Cloud ID
        if (trackingId == null) {
            // May still be null if neither identifier is available. Callers such as getDeviceId
            // fall back to ANDROID_ID in that case.
            trackingId = Visitor.getMarketingCloudId();
        }

        return trackingId;
    }

    /**
     * Gets the id of the device following this order: <br/>
     * 1- If the build is preflight, return the device's Android id <br/>
     * 2- If a tracking identifier is available (opt-in), return it <br/>
     * 3- otherwise, return the device's Android id<br/>
     *
     * @return the device id
     */
    public String getDeviceId() {
        final String deviceId;
        // Preflight builds always use ANDROID_ID, whatever the opt-in state.
        if (MainApplication.isPreflight()) {
            deviceId = Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } else {
            // if a tracking id is available (opt-in), use it
            final String trackingId = getTrackingIdentifier();
            if (trackingId != null) {
                deviceId = trackingId;
            }
            // otherwise use the device's id
            else {
                deviceId = Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        }
        return deviceId;
    }

    /**
     * Set the push identifier to send over to the analytics library
     *
     * @param pushIdentifier The push identifier
     */
    public void setPushIdentifier(String pushIdentifier) {
        final AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.SET_PUSH_IDENTIFIER);
        event.pushIdentifier = pushIdentifier;
        sendMessageToLibrary(event);
    }

    /**
     * Track an event user interaction with content in the application
     *
     * @param name : name of the event to be sent
     */
    public void trackAction(final String name, final Map<String, Object>... objects) {
        final Map<String, Object> map = combineMetrics(objects);
        sendMessageToLibrary(new AnalyticsEvent(AnalyticsEvent.EventType.ACTION, name, map));
    }

    /**
     * Track a screen or section as you are able to move between them in the application
     *
     * @param name : name of the event to be sent
     * @param pageName : name of the current page
     */
    public void trackState(final String name, final String pageName, final Map<String, Object>... objects) {
        final Map<String, Object> map = combineMetrics(objects);

        // Written after the merge, so these keys override any values the callers passed. The name
        // must be non-null, because the map rejects null values.
        map.put("dps.state", name);
        map.put("dps.event", name);

        sendMessageToLibrary(new AnalyticsEvent(AnalyticsEvent.EventType.STATE, name, map, pageName));
    }

    /**
     * Track an MEDIA action after video/audio ads interaction.
     *
     * @param name name of the media event to be sent
     */
    public void trackMedia(final String name, final Map<String, Object>... objects) {
        final Map<String, Object> map = combineMetrics(objects);
        sendMessageToLibrary(new AnalyticsEvent(AnalyticsEvent.EventType.MEDIA, name, map));
    }

    /**
     * Send event to analytics library when application is launched
     *
     * @param applicationContext
     */
    public void trackApplicationLaunched(Context applicationContext) {
        final AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.APP_LAUNCH);
        event.context = applicationContext;
        sendMessageToLibrary(event);
    }

    /**
     * Passes information to the analytics library when the app is resumed.
     *
     * @param activity The resumed activity
     */
    public void onActivityResume(Activity activity) {
        final AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.APP_RESUME);
        event.activity = activity;
        sendMessageToLibrary(event);
    }

    /**
     * Passes information to the analytics library when the app is paused.
     */
    public void onActivityPause() {
        final AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.APP_PAUSE);
        sendMessageToLibrary(event);
    }

    /**
     * Track the click of an url with the information of the widget and its destination.
     */
    public void trackURLClick(final String url, final UrlDestination urlDestination,
            final Map<String, Object>... objects) {
        Map<String, Object> urlAttributes = combineMetrics(objects);
        // combineMetrics gives null only when the array itself is null. In that case the type
        // defaults to APPLICATION.
        if (urlAttributes == null) {
            urlAttributes = new ConcurrentHashMap<String, Object>();
            urlAttributes.put("dps.rich.type", OverlayType.APPLICATION);
        }

        // The url and destination must be non-null, because ConcurrentHashMap rejects null values.
        urlAttributes.put("dps.rich.url", url);
        urlAttributes.put("dps.rich.destination", urlDestination);
        trackAction("URLClick", urlAttributes);
    }

    /**
     * Sends out a message to the analytics library
     *
     * @param event The event instance to send to the library
     */
    private void sendMessageToLibrary(AnalyticsEvent event) {
        // Make sure the handler is not null
        synchronized (_handlerLock) {
            if (!_isHandlerInitialized) {
                _analyticsHandler = new AnalyticsEventHandler(this);
                _isHandlerInitialized = true;
            }
        }

        // Add extra info to the event
        event.addNetwork(_networkUtils.isOnline());
        event.addOrientation(_deviceUtils.getCurrentOrientation());

        // Log the sent information
        if (event.eventData != null) {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Sending event to the library: eventType:%s, eventName:%s, data:%s",
                    event.type, event.eventName, event.eventData.toString());
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Sending event to the library: eventType:%s, eventName:%s with No Data",
                    event.type, event.eventName);
        }

        Message msg = new Message();
        // Every event goes out with the same what code. The event type travels inside obj.
        msg.what = 1;
        msg.obj = event;
        _analyticsHandler.sendMessage(msg);
    }

    /**
     * Merges the maps in order into one new map, so a later map wins on a shared key. A null array
     * gives null, not an empty map. Passing no maps gives an empty map. Each map and each value
     * must be non-null because ConcurrentHashMap rejects null keys and values.
     */
    public static Map<String, Object> combineMetrics(Map<String, Object>... metrics) {
        Map<String, Object> result = null;
        if (metrics != null) {
            result = new ConcurrentHashMap<>();
            for (Map<String, Object> metric : metrics) {
                result.putAll(metric);
            }
        }
        return result;
    }
}
