/*
 * Shows the folio's pages of an article in a ViewPager, one item per page, each page wrapped in a
 * ScrollView2D. The pager is made in createView, but its adapter is attached only when the article
 * is visible to the user or its lifecycle reaches IN_VIEW, so pages of articles out of view are
 * not built. A showPage call that arrives before then is kept in _pendingPage and applied when
 * setAdapter runs. Page changes reach onPageChanged through the pager listener, and onDestroy
 * detaches both the listener and the adapter.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.controller;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.analytics.ArticleEvents;
import br.com.normerio.revboaformanoandroid3.analytics.CollectionEvents;
import br.com.normerio.revboaformanoandroid3.articlemodel.Dimension;
import br.com.normerio.revboaformanoandroid3.articlemodel.Folio;
import br.com.normerio.revboaformanoandroid3.articlemodel.Page;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionContext;
import br.com.normerio.revboaformanoandroid3.collectionview.DynamicContentContext;
import br.com.normerio.revboaformanoandroid3.content.AssetView;
import br.com.normerio.revboaformanoandroid3.content.RendererFactory;
import br.com.normerio.revboaformanoandroid3.content.ScrollView2D;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;
import br.com.normerio.revboaformanoandroid3.utils.factories.ViewFactory;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * A fit-to-screen article: one page at a time, swiped horizontally; a zoomed page is rendered again
 * at its new scale.
 */
public class FixedLayoutArticleContentViewController extends AbstractArticleContentViewController {

    @Inject RendererFactory _rendererFactory;
    @Inject ViewFactory _viewFactory;

    private final boolean _isVisibleToUser;
    private final List<Page> _pages;

    private ViewPager _pager = null;
    private boolean _adapterSet = false;
    /**
     * The page asked for before the adapter was attached; -1 means no page is waiting.
     */
    private int _pendingPage = -1;

    public FixedLayoutArticleContentViewController(CollectionContext collectionContext,
                                                   DynamicContentContext contentContext,
                                                   int distanceFromFocusElement,
                                                   boolean isVisibleToUser,
                                                   SignalFactory signalFactory,
                                                   CollectionEvents collectionEvents,
                                                   ArticleEvents articleEvents) {
        super(collectionContext, contentContext, distanceFromFocusElement, signalFactory, collectionEvents, articleEvents);
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _isVisibleToUser = isVisibleToUser;
        final Folio folio = getFolio();
        // With no folio the article has no pages: getPageCount returns 0 and createView shows the
        // no-pages view.
        _pages = folio != null ? folio.pages : Collections.<Page>emptyList();
    }

    @Override
    public int getPageCount() {
        return _pages.size();
    }

    @Override
    public void showPage(int pageIndex) {
        // Out-of-range indexes are logged and dropped, so they are never stored as the pending
        // page.
        if (pageIndex < 0 || pageIndex >= _pages.size()) {
            DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "No page %d in %s", pageIndex, _contentContext.getDynamicContent().getId());
            return;
        }
        if (_pager == null || !_adapterSet) {
            _pendingPage = pageIndex;
            return;
        }
        // false jumps straight to the page without the swipe animation.
        _pager.setCurrentItem(pageIndex, false);
    }

    @Override
    protected View createView() {
        final Activity activity = _collectionContext.getActivity();
        if (_pages.isEmpty()) {
            return createNoPagesView();
        }
        _pager = new ViewPager(activity);
        // generateViewId gives the pager an id that no other generated view uses.
        _pager.setId(View.generateViewId());
        _pager.addOnPageChangeListener(_pageChangeListener);
        // Pages of an article the reader does not see yet are not rendered.
        if (_isVisibleToUser || getLifecycleState() == LifecycleState.IN_VIEW) {
            setAdapter();
        }
        return _pager;
    }

    @Override
    protected void onLifecycleStateChanged(LifecycleState oldState, LifecycleState newState) {
        // Attaches the adapter the first time the article comes in view; _adapterSet stops a
        // second attach on later state changes.
        if (newState == LifecycleState.IN_VIEW && _pager != null && !_adapterSet) {
            setAdapter();
        }
    }

    @Override
    protected void onDestroy() {
        if (_pager != null) {
            _pager.removeOnPageChangeListener(_pageChangeListener);
            // Clearing the adapter lets the pager remove its page views through destroyItem before
            // the pager reference is dropped.
            _pager.setAdapter(null);
            _pager = null;
        }
    }

    private void setAdapter() {
        // The flag is set first, and the pending page is applied only after the adapter, because
        // the pager can move only to a position its adapter has.
        _adapterSet = true;
        _pager.setAdapter(_adapter);
        if (_pendingPage >= 0) {
            _pager.setCurrentItem(_pendingPage, false);
            _pendingPage = -1;
        }
    }

    /**
     * The page's view: the page in a ScrollView2D, which fits it whole in the area and zooms it.
     */
    private View createPageView(ViewGroup container, Page page) {
        final ScrollView2D scrollView = _viewFactory.createScrollView(_collectionContext.getActivity());
        // A page without an asset still gets a scroll view, left empty, so the pager has a view
        // for every position.
        if (page.asset == null) {
            return scrollView;
        }

        final DisplayMetrics metrics = getDisplayMetrics();
        // Before the first layout the container measures 0, so the screen's pixel size stands in
        // as the area.
        final int areaWidth = container.getMeasuredWidth() > 0 ? container.getMeasuredWidth() : metrics.widthPixels;
        final int areaHeight = container.getMeasuredHeight() > 0 ? container.getMeasuredHeight() : metrics.heightPixels;
        final Dimension size = getAssetSize(page.asset);
        final int width = size != null ? size.width : areaWidth;
        // Without a known asset size, the page is taken to be exactly the size of the area, which
        // makes the fit scale 1.
        final int height = size != null ? size.height : areaHeight;

        // Rendered at the fit scale the scroll view will take, so the first render is the one shown.
        final float fitScale = Math.min((float) areaWidth / width, (float) areaHeight / height);
        final AssetView assetView = createAssetView(page.asset, fitScale, _rendererFactory);
        scrollView.setContentView(assetView, width, height);
        scrollView.setOnScaleChangedListener(new ScrollView2D.OnScaleChangedListener() {
            @Override
            public void onScaleChanged(ScrollView2D view, float scale, boolean scaleEnded) {
                // On every scale change the asset gets the new scale for both axes, the part of
                // the page now visible, and whether the gesture has ended.
                final Rect visible = new Rect();
                view.getVisibleContentRect(visible);
                assetView.setScalingFactor(scale, scale, visible, scaleEnded);
            }
        });
        return scrollView;
    }

    private final PagerAdapter _adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return _pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the item's key, so identity is the
            // match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View pageView = createPageView(container, _pages.get(position));
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    private final ViewPager.OnPageChangeListener _pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            onPageChanged(position);
        }
    };
}
