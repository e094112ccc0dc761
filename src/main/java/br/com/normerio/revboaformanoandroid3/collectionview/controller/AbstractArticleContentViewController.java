/*
 * Base for the controllers that render an article's content. Subclasses supply createView,
 * getPageCount, showPage and onDestroy, and they report page moves through onPageChanged, which
 * records the page, tracks a scroll and dispatches the page-changed signal. The lifecycle state is
 * derived from the distance to the focus element and updated through setLifecycleState. Whenever
 * the content becomes IN_VIEW with a view, or its view is created while it is IN_VIEW, collection
 * metrics and an article view are tracked. destroy runs onDestroy once and freezes the state.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.controller;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import br.com.normerio.revboaformanoandroid3.R;
import br.com.normerio.revboaformanoandroid3.analytics.ArticleEvents;
import br.com.normerio.revboaformanoandroid3.analytics.CollectionEvents;
import br.com.normerio.revboaformanoandroid3.articlemodel.Asset;
import br.com.normerio.revboaformanoandroid3.articlemodel.Dimension;
import br.com.normerio.revboaformanoandroid3.articlemodel.Folio;
import br.com.normerio.revboaformanoandroid3.articlemodel.PdfAsset;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionContext;
import br.com.normerio.revboaformanoandroid3.collectionview.DynamicContentContext;
import br.com.normerio.revboaformanoandroid3.content.AbstractRenderer;
import br.com.normerio.revboaformanoandroid3.content.AssetView;
import br.com.normerio.revboaformanoandroid3.content.LoadPriority;
import br.com.normerio.revboaformanoandroid3.content.PdfAssetRenderer;
import br.com.normerio.revboaformanoandroid3.content.PdfAssetView;
import br.com.normerio.revboaformanoandroid3.content.RendererFactory;
import br.com.normerio.revboaformanoandroid3.content.delegates.IContentLifecycle;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.signal.Signal;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;

/**
 * Shows the downloaded content of one article (PDF or image pages, or a web page) inside its
 * ArticleView. All methods run on the UI thread.
 */
public abstract class AbstractArticleContentViewController implements IContentLifecycle {

    protected final CollectionContext _collectionContext;
    protected final DynamicContentContext _contentContext;
    protected final SignalFactory _signalFactory;
    protected final CollectionEvents _collectionEvents;
    protected final ArticleEvents _articleEvents;

    /**
     * One signal is created per controller; ArticleViewController adds and removes its handler
     * here to keep the page indicator current.
     */
    private final SignalFactory.SignalImpl<Integer> _pageChangedSignal;

    private LifecycleState _lifecycleState;
    private View _view = null;
    private boolean _destroyed = false;
    /**
     * Starts at 0, so a subclass that reports page 0 first dispatches nothing; the first signal
     * comes with a move to another page.
     */
    private int _currentPage = 0;

    protected AbstractArticleContentViewController(CollectionContext collectionContext,
                                                   DynamicContentContext contentContext,
                                                   int distanceFromFocusElement,
                                                   SignalFactory signalFactory,
                                                   CollectionEvents collectionEvents,
                                                   ArticleEvents articleEvents) {
        _collectionContext = collectionContext;
        _contentContext = contentContext;
        _signalFactory = signalFactory;
        _collectionEvents = collectionEvents;
        _articleEvents = articleEvents;
        _pageChangedSignal = signalFactory.createSignal();
        // The initial state comes from the starting distance without calling
        // onLifecycleStateChanged, so subclasses see only later changes.
        _lifecycleState = LifecycleState.forDistance(distanceFromFocusElement);
    }

    /**
     * The content's view, created on the first call.
     */
    public View getView() {
        if (_view == null) {
            _view = createView();
            // Tracking needs a view. Content created while it is already IN_VIEW is tracked here;
            // content that becomes IN_VIEW later is tracked in setLifecycleState.
            if (_lifecycleState == LifecycleState.IN_VIEW) {
                onInView();
            }
        }
        return _view;
    }

    /**
     * Number of pages; an HTML article is one page.
     */
    public abstract int getPageCount();

    /**
     * The page shown, 0-based.
     */
    public int getCurrentPage() {
        return _currentPage;
    }

    /**
     * Shows the page (0-based); an index outside the article is ignored.
     */
    public abstract void showPage(int pageIndex);

    /**
     * Dispatched with the new page index when the reader moves to another page.
     */
    public Signal<Integer> getPageChangedSignal() {
        return _pageChangedSignal;
    }

    public void setDistanceFromFocusElement(int distanceFromFocusElement) {
        setLifecycleState(LifecycleState.forDistance(distanceFromFocusElement));
    }

    @Override
    public LifecycleState getLifecycleState() {
        return _lifecycleState;
    }

    @Override
    public void setLifecycleState(LifecycleState state) {
        final LifecycleState old = _lifecycleState;
        // Repeated states and any call after destroy are ignored, so subclasses get no change
        // callback once destroyed and each transition is reported only once.
        if (old == state || _destroyed) {
            return;
        }
        _lifecycleState = state;
        onLifecycleStateChanged(old, state);
        // This is checked after onLifecycleStateChanged, so subclasses have reacted to the new
        // state before the view is tracked; without a view, the tracking waits for getView.
        if (state == LifecycleState.IN_VIEW && _view != null) {
            onInView();
        }
    }

    public void destroy() {
        if (_destroyed) {
            return;
        }
        // The flag is set before onDestroy runs, so a second destroy, even one triggered from
        // inside onDestroy, returns at once.
        _destroyed = true;
        onDestroy();
        _view = null;
    }

    public boolean isDestroyed() {
        return _destroyed;
    }

    /**
     * getView calls this once and caches the result.
     */
    protected abstract View createView();

    /**
     * The view shown in place of an article without pages.
     */
    protected View createNoPagesView() {
        final TextView message = new TextView(_collectionContext.getActivity());
        message.setGravity(Gravity.CENTER);
        message.setText(R.string.article_no_pages);
        return message;
    }

    protected abstract void onDestroy();

    protected void onLifecycleStateChanged(LifecycleState oldState, LifecycleState newState) {
    }

    /**
     * Called by subclasses when the reader has moved to another page.
     */
    protected void onPageChanged(int pageIndex) {
        // Repeats of the current page are dropped, so listeners hear only real moves; e.g. reports
        // of pages 0, 2, 2, 1 starting from 0 dispatch 2 and then 1.
        if (pageIndex == _currentPage) {
            return;
        }
        _currentPage = pageIndex;
        DpsLog.v(DpsLogCategory.VIEW_CONTROLLER, "%s shows page %d", _contentContext.getDynamicContent().getId(), pageIndex);
        trackScroll();
        _pageChangedSignal.dispatch(pageIndex);
    }

    protected void trackScroll() {
        // Every reported page move counts as one scroll of the article's collection element.
        _articleEvents.trackScroll(_contentContext.getCollectionElement());
    }

    protected Folio getFolio() {
        return _contentContext.getDynamicContent().getFolio();
    }

    /**
     * The size of the asset's page: its own declared size, else the article's.
     */
    protected Dimension getAssetSize(Asset asset) {
        // Both dimensions must be positive. A declared size of 0 x 768, or no size at all, falls
        // back to the folio's target dimension, and null is returned when there is no folio
        // either.
        if (asset.size != null && asset.size.width > 0 && asset.size.height > 0) {
            return asset.size;
        }
        final Folio folio = getFolio();
        return folio != null ? folio.targetDimension : null;
    }

    /**
     * The view of one page, rendered at the scale (1 is the page's own size). A PDF page gets a
     * PdfAssetView, whose links can be tapped.
     */
    protected AssetView createAssetView(Asset asset, float scale, RendererFactory rendererFactory) {
        // For a PdfAsset the renderer is cast to PdfAssetRenderer, so the factory must return one
        // for PDF assets, or this throws ClassCastException.
        final AbstractRenderer renderer = rendererFactory.rendererForAsset(asset);
        if (asset instanceof PdfAsset) {
            return new PdfAssetView(_collectionContext, (PdfAsset) asset, (PdfAssetRenderer) renderer,
                    LoadPriority.ContentType.PAGE, scale, 1f, _signalFactory);
        }
        return new AssetView(_collectionContext, asset, renderer, LoadPriority.ContentType.PAGE, scale, 1f, _signalFactory);
    }

    /**
     * The screen size, the area the article is shown in before it is laid out.
     */
    protected DisplayMetrics getDisplayMetrics() {
        return _collectionContext.getActivity().getResources().getDisplayMetrics();
    }

    /**
     * The article is what the reader sees.
     */
    private void onInView() {
        // Collection metrics are updated only when the element belongs to a collection; the
        // article view is tracked either way.
        final CollectionElement element = _contentContext.getCollectionElement();
        final Collection collection = element.getCollection();
        if (collection != null) {
            _collectionEvents.updateMetrics(collection);
        }
        _articleEvents.trackView(element);
    }
}
