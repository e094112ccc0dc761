/*
 * Shows an HTML article by building an HtmlAssetView over the local index file of its content and
 * loading it as soon as the view is created. The index file comes from the manifest's index href,
 * with the content folder, any query and leading slashes stripped, resolved under the content's
 * root. The web view callback reports one scroll per stay in view. onLifecycleStateChanged clears
 * _scrollTracked on IN_VIEW, and the first scroll while in view sets it and calls trackScroll.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.controller;

import android.view.MotionEvent;
import android.view.View;

import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.analytics.ArticleEvents;
import br.com.normerio.revboaformanoandroid3.analytics.CollectionEvents;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionContext;
import br.com.normerio.revboaformanoandroid3.collectionview.DynamicContentContext;
import br.com.normerio.revboaformanoandroid3.content.HtmlAssetView;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.model.vo.DynamicContentManifestDescriptor;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;
import br.com.normerio.revboaformanoandroid3.webview.DpsCordovaWebViewFactory;
import br.com.normerio.revboaformanoandroid3.webview.IDpsWebViewCallback;

import java.io.File;

import javax.inject.Inject;

/**
 * An HTML article: the index file of its content, from disk, in a web view whose links go through
 * the JavaScript bridge (navto, goto, web addresses, other elements' files).
 */
public class HtmlArticleContentViewController extends AbstractArticleContentViewController {

    @Inject DpsCordovaWebViewFactory _webViewFactory;

    private HtmlAssetView _htmlView = null;

    /**
     * One scroll report each time the article comes in view.
     */
    private boolean _scrollTracked = false;

    public HtmlArticleContentViewController(CollectionContext collectionContext,
                                            DynamicContentContext contentContext,
                                            int distanceFromFocusElement,
                                            SignalFactory signalFactory,
                                            CollectionEvents collectionEvents,
                                            ArticleEvents articleEvents) {
        super(collectionContext, contentContext, distanceFromFocusElement, signalFactory, collectionEvents, articleEvents);
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public int getPageCount() {
        // The whole web page counts as a single page, so 0 is the only index showPage accepts.
        return 1;
    }

    /**
     * The web page is one page: page 0 scrolls it back to its top.
     */
    @Override
    public void showPage(int pageIndex) {
        if (pageIndex != 0) {
            DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "No page %d in the HTML article %s", pageIndex, _contentContext.getDynamicContent().getId());
            return;
        }
        // Before createView or after onDestroy there is no view, so the call does nothing.
        if (_htmlView != null && _htmlView.getView() != null) {
            _htmlView.getView().scrollTo(0, 0);
        }
    }

    @Override
    protected View createView() {
        final File indexFile = getIndexFile(_contentContext.getDynamicContent());
        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "HTML article %s from %s", _contentContext.getDynamicContent().getId(), indexFile);
        _htmlView = new HtmlAssetView(_collectionContext.getActivity(), _collectionContext, _contentContext, indexFile,
                _webViewFactory, _webViewCallback);
        // Content starts loading at creation, whatever the lifecycle state.
        _htmlView.loadContent();
        return _htmlView;
    }

    @Override
    protected void onLifecycleStateChanged(LifecycleState oldState, LifecycleState newState) {
        if (newState == LifecycleState.IN_VIEW) {
            _scrollTracked = false;
        }
    }

    @Override
    protected void onDestroy() {
        if (_htmlView != null) {
            // destroy runs before the reference is dropped; showPage calls after this do nothing.
            _htmlView.destroy();
            _htmlView = null;
        }
    }

    /**
     * The local file of the manifest's index: its href without the content folder, under the
     * content's root.
     */
    private static File getIndexFile(DynamicContent<?> dynamicContent) {
        final DynamicContentManifestDescriptor manifest = dynamicContent.getManifest();
        // Without a manifest or an index href, the file falls back to index.html at the content
        // root.
        String path = manifest != null && manifest.indexHref != null ? manifest.indexHref : "index.html";
        String base = dynamicContent.getManifestHref();
        if (base == null && dynamicContent.getContentHref() != null) {
            // With no manifest href, the base is the content href up to and including its last
            // slash; for example, a/b/content.zip gives a/b/, and an href with no slash gives an
            // empty base.
            base = dynamicContent.getContentHref().substring(0, dynamicContent.getContentHref().lastIndexOf('/') + 1);
        }
        if (base != null && path.startsWith(base)) {
            // For example, indexHref a/b/index.html?v=2 with base a/b/ becomes index.html?v=2
            // here, then index.html once the query is cut below.
            path = path.substring(base.length());
        }
        final int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        // Leading slashes are removed so the path is joined to the content root as a relative
        // path.
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return new File(dynamicContent.getRoot(), path);
    }

    private final IDpsWebViewCallback _webViewCallback = new IDpsWebViewCallback() {
        @Override
        public boolean rejectOnTouchEvent(MotionEvent ev) {
            // Touch events are never rejected, so the web view gets all of them.
            return false;
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            // Scrolls that happen while the article is not in view are not reported, and the flag
            // holds the report to one until the next IN_VIEW.
            if (!_scrollTracked && getLifecycleState() == LifecycleState.IN_VIEW) {
                _scrollTracked = true;
                trackScroll();
            }
        }

        @Override
        public void onPageFinished() {
            DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "HTML article %s loaded", _contentContext.getDynamicContent().getId());
        }
    };
}
