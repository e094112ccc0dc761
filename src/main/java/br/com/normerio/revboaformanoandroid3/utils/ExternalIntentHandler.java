/*
 * Launches an ACTION_VIEW intent for a URI in whichever installed activity resolves it. Only after
 * a successful launch does it record a URL click with the tracker, tagged with the overlay type
 * and id when they are given. Failures are logged and reported through the boolean return, never
 * thrown.
 */
package br.com.normerio.revboaformanoandroid3.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import br.com.normerio.revboaformanoandroid3.analytics.AnalyticsTracker;
import br.com.normerio.revboaformanoandroid3.articlemodel.parser.OverlayType;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands URIs the app cannot show itself (mailto:, tel:, market:, ...) to another application.
 */
@Singleton
public class ExternalIntentHandler {

    private final Context _context;
    private final AnalyticsTracker _tracker;

    @Inject
    public ExternalIntentHandler(Context context, AnalyticsTracker tracker) {
        _context = context;
        _tracker = tracker;
    }

    /**
     * Opens the URI in the activity that handles it and reports the click.
     *
     * @param webOverlayId the overlay the link was tapped in, null outside overlays
     * @param overlayType  the kind of content the link was tapped in
     * @return false when no activity handles the URI
     */
    public boolean handleUriWithAnalytics(Uri uri, String webOverlayId, OverlayType overlayType) {
        if (uri == null) {
            return false;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The intent is started from the injected Context, which need not be an activity, so it
        // needs NEW_TASK to start an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(_context.getPackageManager()) == null) {
            DpsLog.w(DpsLogCategory.WEBVIEW, "No activity handles %s", uri);
            return false;
        }
        // Resolution can succeed and the launch still fail, so ActivityNotFoundException is caught
        // too.
        try {
            _context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DpsLog.w(DpsLogCategory.WEBVIEW, e, "No activity handles %s", uri);
            return false;
        }

        // Only non-null values are added, so a link tapped outside an overlay is tracked with an
        // empty map.
        final Map<String, Object> attributes = new HashMap<String, Object>();
        if (overlayType != null) {
            attributes.put("dps.rich.type", overlayType);
        }
        if (webOverlayId != null) {
            attributes.put("dps.rich.id", webOverlayId);
        }
        _tracker.trackURLClick(uri.toString(), AnalyticsTracker.UrlDestination.IN_DEVICE_BROWSER, attributes);
        return true;
    }
}
