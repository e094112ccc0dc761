/*
 * Shows one overlay's page in a web view laid over the article page. The overlay's id goes to the
 * base web view, and its URI is supplied through getContentUri. A tracker is made on first use and
 * records a view each time a page finishes loading.
 */
package br.com.normerio.revboaformanoandroid3.content.overlays.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;

import br.com.normerio.revboaformanoandroid3.analytics.OverlayTracker;
import br.com.normerio.revboaformanoandroid3.articlemodel.WebviewOverlay;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionContext;
import br.com.normerio.revboaformanoandroid3.collectionview.DynamicContentContext;
import br.com.normerio.revboaformanoandroid3.model.Article;
import br.com.normerio.revboaformanoandroid3.webview.DpsAbstractWebView;
import br.com.normerio.revboaformanoandroid3.webview.DpsCordovaWebViewFactory;

import javax.annotation.Nonnull;

/**
 * A web overlay of an article page: the overlay's page (a file of the article or a web address)
 * over the page image, with a transparent background. It stays hidden until tapped.
 */
@SuppressLint("ViewConstructor")
public class WebOverlayView extends DpsAbstractWebView {

    private final WebviewOverlay _overlay;
    private OverlayTracker _tracker = null;

    public WebOverlayView(Context context, CollectionContext collectionContext, DynamicContentContext contentContext,
                          WebviewOverlay overlay, DpsCordovaWebViewFactory webViewFactory) {
        // The base view receives the content context's dynamic content and the overlay id.
        super(context, collectionContext, contentContext, contentContext.getDynamicContent(), overlay.id, webViewFactory);
        _overlay = overlay;
        setVisibility(INVISIBLE);
    }

    public WebviewOverlay getArticleOverlay() {
        return _overlay;
    }

    /**
     * The analytics of this overlay, made on first use.
     */
    public synchronized OverlayTracker getTracker() {
        // Checked under the object's lock, so concurrent callers share one tracker.
        if (_tracker == null) {
            // The dynamic content is cast to Article; any other content type throws
            // ClassCastException here.
            _tracker = new OverlayTracker(_overlay, (Article) _contentContext.getDynamicContent(), _contentContext.getCollectionElement());
        }
        return _tracker;
    }

    @Override
    protected Uri getContentUri() {
        return _overlay.uri;
    }

    @Nonnull
    @Override
    public WebViewType getWebViewType() {
        return WebViewType.OVERLAY;
    }

    @Override
    public boolean useTransparentBackground() {
        return true;
    }

    @Override
    public void onPageFinished() {
        // Runs on every page finish, so a reload records another view.
        getTracker().trackView();
    }
}
