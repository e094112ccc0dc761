/*
 * Fixed set of log categories; DpsLog passes a constant's name() as the Android tag, so renaming a
 * constant changes the tag that log filters must match.
 */
package br.com.normerio.revboaformanoandroid3.debug.log;

/**
 * The areas a log line belongs to. The name is the Android log tag.
 */
public enum DpsLogCategory {
    ACQUISITION_TRACKING,
    ACTIVITY,
    ANALYTICS,
    ARTICLE_UPDATE,
    AUTH_VIEW,
    CONTENT_DOWNLOAD,
    CONTENT_PROCESSING,
    CONTENT_UPDATE,
    DATABASE,
    DELIVERY,
    DRAWER,
    FILE_PURGE,
    JS_BRIDGE,
    MODEL,
    OPERATIONS,
    PDF_HYPER_LINK,
    PERFORMANCE,
    PINNING,
    SHARED_RESOURCE,
    VIEW_CONTROLLER,
    WEBVIEW,
    ENTITLEMENT,
    LOGGING,
    SETTINGS,
    GESTURE
}
