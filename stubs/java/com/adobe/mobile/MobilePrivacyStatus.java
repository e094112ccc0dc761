/*
 * Stand-in for the Adobe Mobile analytics SDK (com.adobe.mobile); see Recorder.
 */
package com.adobe.mobile;

public enum MobilePrivacyStatus {
    MOBILE_PRIVACY_STATUS_OPT_IN,
    MOBILE_PRIVACY_STATUS_OPT_OUT
}
