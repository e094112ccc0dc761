/*
 * Applies one set of WebSettings to each web view it is given, so every caller gets the same
 * JavaScript, storage, file and zoom behaviour; only the cache mode depends on the caller.
 */
package br.com.normerio.revboaformanoandroid3.web;

import android.webkit.WebSettings;
import android.webkit.WebView;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The settings every web view of the app shares: article pages, overlays and the in-app browser.
 */
@Singleton
public class WebViewUtils {

    @Inject
    public WebViewUtils() {
    }

    /**
     * Enables JavaScript, DOM storage and local files; enableCaching false makes the view ignore
     * its cache.
     */
    public void configureWebView(WebView webView, boolean enableCaching) {
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // Wide viewport together with overview mode lays the page out at its own width and then
        // zooms out to fit it on screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(enableCaching ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        DpsLog.v(DpsLogCategory.WEBVIEW, "Configured %s, caching %s", webView.getClass().getSimpleName(), enableCaching);
    }
}
