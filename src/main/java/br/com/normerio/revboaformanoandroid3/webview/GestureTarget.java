package br.com.normerio.revboaformanoandroid3.webview;

/**
 * Provides a way to discriminate gesture targets between the WebView and native gesture
 * recognizers
 */
public enum GestureTarget
{
    /**
     * The gesture was initiated on the web view and should be stop being tracked by the native
     * gesture recognizers but still being managed by the JavaScript side.
     */
    WEBVIEW,
    /**
     * The gesture was not initiated in the web view, its tracking is therefore done by the central view.
     */
    CENTRAL,

    /**
     * Target is yet to be resolved.
     */
    UNKNOWN;
}
