/*
 * Describes how a DPS web view is configured. It covers the view's id for the JavaScript bridge,
 * the collection context and the optional content context, and the content element it loads. It
 * also covers background transparency, the interaction and migration flags, the view's kind, and
 * whether the layout scales the content. Every getter except getContentContext is declared never
 * to return null.
 */
package br.com.normerio.revboaformanoandroid3.webview;

import br.com.normerio.revboaformanoandroid3.collectionview.CollectionContext;
import br.com.normerio.revboaformanoandroid3.collectionview.DynamicContentContext;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * WebView setting container.
 */
public interface IDpsWebViewSetting {
    /**
     * @return the WebView identifier. Very important for javascript bridge identification
     * and purpose settings
     */
    @Nonnull
    String getWebViewId();

    /**
     * @return the a valid {@link CollectionContext}.
     */
    @Nonnull
    CollectionContext getCollectionContext();

    /**
     * @return the a valid {@link DynamicContentContext} or null when there is no active
     * DynamicContent
     */
    @Nullable
    DynamicContentContext getContentContext();

    /**
     * @return the content element being used to load this content into the WebView
     */
    @Nonnull
    ContentElement getContentElement();

    /**
     * @return true if this WebView should use a transparent background color, false otherwise.
     */
    boolean useTransparentBackground();

    /**
     * @return true if the web view is both visible and enabled.
     */
    boolean userInteractionEnabled();

    /**
     * @return true if a migration takes place, false otherwise.
     */
    boolean isMigrated();

    /**
     * @return what kind of type is the current WebView
     */
    @Nonnull
    WebViewType getWebViewType();

    /**
     * @return true when the HTML Content is managed by the layout, no need to level with it
     */
    boolean scaleContentToFit();

    /**
     * The kinds of host a DPS web view can serve in, as returned by getWebViewType; the trailing
     * comma after DIALOG adds no constant.
     */
    public enum WebViewType {
        ARTICLE,
        OVERLAY,
        CARD,
        DIALOG,
    }
}
