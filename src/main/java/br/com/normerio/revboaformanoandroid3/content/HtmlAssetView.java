/*
 * A DpsAbstractWebView for one dynamic content item. The superclass gets the content and its id
 * from the DynamicContentContext, and this class supplies the file URI of the index page and the
 * ARTICLE web view type. Touch rejection, scroll changes and page completion are passed on to the
 * IDpsWebViewCallback. That callback must not be null, since each relay calls it directly.
 */
package br.com.normerio.revboaformanoandroid3.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.MotionEvent;

import br.com.normerio.revboaformanoandroid3.collectionview.CollectionContext;
import br.com.normerio.revboaformanoandroid3.collectionview.DynamicContentContext;
import br.com.normerio.revboaformanoandroid3.webview.DpsAbstractWebView;
import br.com.normerio.revboaformanoandroid3.webview.DpsCordovaWebViewFactory;
import br.com.normerio.revboaformanoandroid3.webview.IDpsWebViewCallback;

import java.io.File;

import javax.annotation.Nonnull;

/**
 * The page of an HTML article: its index file from the content's local root, in a web view with
 * the JavaScript bridge. Scrolls and page loads are passed on to the observer.
 */
@SuppressLint("ViewConstructor")
public class HtmlAssetView extends DpsAbstractWebView {

    private final File _indexFile;
    private final IDpsWebViewCallback _observer;

    public HtmlAssetView(Context context, CollectionContext collectionContext, DynamicContentContext contentContext,
                         File indexFile, DpsCordovaWebViewFactory webViewFactory, IDpsWebViewCallback observer) {
        // Both the content and its id come from the same DynamicContentContext, through two
        // getDynamicContent calls.
        super(context, collectionContext, contentContext, contentContext.getDynamicContent(),
                contentContext.getDynamicContent().getId(), webViewFactory);
        _indexFile = indexFile;
        _observer = observer;
    }

    @Override
    protected Uri getContentUri() {
        return Uri.fromFile(_indexFile);
    }

    @Nonnull
    @Override
    public WebViewType getWebViewType() {
        return WebViewType.ARTICLE;
    }

    @Override
    public boolean rejectOnTouchEvent(MotionEvent ev) {
        // A touch is rejected when either the web view or the observer rejects it. The observer is
        // not asked when the superclass already rejects.
        return super.rejectOnTouchEvent(ev) || _observer.rejectOnTouchEvent(ev);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        _observer.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void onPageFinished() {
        _observer.onPageFinished();
    }
}
