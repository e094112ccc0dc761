/*
 * Stand-in for the Adobe Mobile analytics SDK (com.adobe.mobile); see Recorder.
 */
package com.adobe.mobile;

import java.util.UUID;

public final class Visitor {

    private static String _marketingCloudId = null;

    private Visitor() {
    }

    /**
     * Made on first use once the user has opted in; null before.
     */
    public static synchronized String getMarketingCloudId() {
        if (Config.getPrivacyStatus() != MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN) {
            return null;
        }
        if (_marketingCloudId == null) {
            _marketingCloudId = UUID.randomUUID().toString();
        }
        return _marketingCloudId;
    }
}
