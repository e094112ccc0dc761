/*
 * Builds the two web view clients used across the app, and is injected as one shared instance. The
 * in-app browser client gets a content element and an optional shared-resource map directly. The
 * client for the app's own views takes the view setting, the owner's callback and the bridge, and
 * draws the shared resources from the setting's content context.
 */
package br.com.normerio.revboaformanoandroid3.webview;

import br.com.normerio.revboaformanoandroid3.collectionview.DynamicContentContext;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.model.SharedResource;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates the web view clients: the in-app browser's, and the one of the app's own web views
 * (article pages and overlays), which also sends links through the JavaScript bridge.
 */
@Singleton
public class WebViewClientFactory {

    /**
     * The constructor has no arguments, so the injector can build the single instance.
     */
    @Inject
    public WebViewClientFactory() {
    }

    /**
     * @param contentElement  the content the browsed link came from
     * @param sharedResources its shared resources by entity id, served from their local files
     */
    public InAppBrowserClient createInAppBrowserClient(@Nonnull ContentElement contentElement,
                                                       @Nullable Map<String, SharedResource> sharedResources) {
        // A new client on every call; the map is passed through as given, null included.
        return new InAppBrowserClient(contentElement, sharedResources);
    }

    public DpsSystemWebViewClient createSystemWebViewClient(@Nonnull IDpsWebViewSetting setting,
                                                            @Nonnull IDpsWebViewCallback callback,
                                                            @Nonnull DpsWebViewJavascriptInterface javascriptInterface) {
        // Without a content context the map is null. The system client then treats no file as
        // content and sends every link through the bridge.
        final DynamicContentContext contentContext = setting.getContentContext();
        return new DpsSystemWebViewClient(setting, contentContext != null ? contentContext.getSharedResources() : null,
                callback, javascriptInterface);
    }
}
