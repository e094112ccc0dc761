/*
 * Builds a DpsSystemWebView for a setting and wires it up in a fixed order: shared settings from
 * WebViewUtils, an optional transparent background, the DpsWebViewJavascriptInterface under
 * JAVASCRIPT_INTERFACE_NAME, and a client from WebViewClientFactory that gets the same interface.
 * Everything is read from the setting during this call, so a setting must answer fully while its
 * own constructor is still running.
 */
package br.com.normerio.revboaformanoandroid3.webview;

import android.content.Context;
import android.graphics.Color;

import br.com.normerio.revboaformanoandroid3.collectionview.DynamicContentContext;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.web.WebViewUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Builds the app's own web views (article pages, overlays): the shared settings, the JavaScript
 * bridge to the viewer and the client that keeps other links out of the view.
 */
@Singleton
public class DpsCordovaWebViewFactory {

    private final WebViewUtils _webViewUtils;
    private final WebViewClientFactory _webViewClientFactory;

    @Inject
    public DpsCordovaWebViewFactory(WebViewUtils webViewUtils, WebViewClientFactory webViewClientFactory) {
        _webViewUtils = webViewUtils;
        _webViewClientFactory = webViewClientFactory;
    }

    /**
     * A web view for the setting's content; nothing is loaded yet.
     *
     * @param callback told of touches, scrolls and the end of each page load
     */
    public DpsSystemWebView createWebView(Context context, IDpsWebViewSetting setting, IDpsWebViewCallback callback) {
        final DpsSystemWebView webView = new DpsSystemWebView(context, setting, callback);
        final DynamicContentContext contentContext = setting.getContentContext();
        // Caching is on when there is no content context, and otherwise follows that context's
        // choice.
        _webViewUtils.configureWebView(webView, contentContext == null || contentContext.isWebViewCachingEnabled());
        if (setting.useTransparentBackground()) {
            webView.setBackgroundColor(Color.TRANSPARENT);
        }

        // Overlays report their links under their own id; an article page has none.
        final String overlayId = setting.getWebViewType() == IDpsWebViewSetting.WebViewType.OVERLAY ? setting.getWebViewId() : null;
        final DpsWebViewJavascriptInterface javascriptInterface = new DpsWebViewJavascriptInterface(
                setting.getCollectionContext(), contentContext, webView, overlayId);
        // The bridge is added before any page loads, since loading starts only later in
        // loadContent(); page script reaches it as a global object of that name.
        webView.addJavascriptInterface(javascriptInterface, DpsSystemWebView.JAVASCRIPT_INTERFACE_NAME);
        webView.setWebViewClient(_webViewClientFactory.createSystemWebViewClient(setting, callback, javascriptInterface));

        DpsLog.d(DpsLogCategory.WEBVIEW, "Created the %s web view %s", setting.getWebViewType(), setting.getWebViewId());
        return webView;
    }
}
