/*
 * Shows an article's pages stacked in one vertical ScrollView, each page scaled so its width
 * matches the display width. createView adds one child view per page to _pageViews in page order,
 * so a list index is always a page index. showPage scrolls to a child's top, and the scroll
 * listener reports through onPageChanged the page under the vertical middle of the view. onDestroy
 * detaches the listener and forgets the views.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.controller;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.analytics.ArticleEvents;
import br.com.normerio.revboaformanoandroid3.analytics.CollectionEvents;
import br.com.normerio.revboaformanoandroid3.articlemodel.Dimension;
import br.com.normerio.revboaformanoandroid3.articlemodel.Folio;
import br.com.normerio.revboaformanoandroid3.articlemodel.Page;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionContext;
import br.com.normerio.revboaformanoandroid3.collectionview.DynamicContentContext;
import br.com.normerio.revboaformanoandroid3.content.RendererFactory;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * An article read by scrolling: its pages one under the other, each scaled to the width of the
 * screen. The page shown is the one across the middle of the view.
 */
public class PdfFitWidthArticleContentViewController extends AbstractArticleContentViewController {

    /**
     * Passed to createAssetView to draw each page asset.
     */
    @Inject RendererFactory _rendererFactory;

    /**
     * Taken from the folio once; an article without a folio gets an empty list, so getPageCount is
     * 0 and createView shows the no-pages view.
     */
    private final List<Page> _pages;
    /**
     * Filled by createView in page order, zero-height placeholders included, so index i is page i;
     * cleared in onDestroy.
     */
    private final List<View> _pageViews = new ArrayList<View>();

    private ScrollView _scrollView = null;

    public PdfFitWidthArticleContentViewController(CollectionContext collectionContext,
                                                   DynamicContentContext contentContext,
                                                   int distanceFromFocusElement,
                                                   SignalFactory signalFactory,
                                                   CollectionEvents collectionEvents,
                                                   ArticleEvents articleEvents) {
        super(collectionContext, contentContext, distanceFromFocusElement, signalFactory, collectionEvents, articleEvents);
        MainApplication.getApplication().getApplicationGraph().inject(this);
        final Folio folio = getFolio();
        _pages = folio != null ? folio.pages : Collections.<Page>emptyList();
    }

    @Override
    public int getPageCount() {
        return _pages.size();
    }

    @Override
    public void showPage(final int pageIndex) {
        // Checked against the built views rather than _pages, so a call before createView or after
        // onDestroy is rejected with a warning.
        if (pageIndex < 0 || pageIndex >= _pageViews.size()) {
            DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "No page %d in %s", pageIndex, _contentContext.getDynamicContent().getId());
            return;
        }
        // Positions are known once laid out.
        _scrollView.post(new Runnable() {
            @Override
            public void run() {
                // Checked again because onDestroy may null the view between posting and running.
                if (_scrollView != null) {
                    _scrollView.scrollTo(0, _pageViews.get(pageIndex).getTop());
                }
            }
        });
    }

    @Override
    protected View createView() {
        final Activity activity = _collectionContext.getActivity();
        if (_pages.isEmpty()) {
            return createNoPagesView();
        }

        final LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        final int width = getDisplayMetrics().widthPixels;
        for (Page page : _pages) {
            if (page.asset == null) {
                // Keeps the page numbering of the article.
                final View empty = new View(activity);
                // With zero height this page is never reported by the scroll listener, since no
                // middle can fall inside an empty range.
                column.addView(empty, new LinearLayout.LayoutParams(width, 0));
                _pageViews.add(empty);
                continue;
            }
            final Dimension size = getAssetSize(page.asset);
            // Example: display width 1080 and an asset of 540 by 700 give scale 2 and height 1400.
            // Without a known size, the page is drawn unscaled and takes the height of its
            // content.
            final float scale = size != null ? (float) width / size.width : 1f;
            final int height = size != null ? Math.round(size.height * scale) : ViewGroup.LayoutParams.WRAP_CONTENT;
            final View pageView = createAssetView(page.asset, scale, _rendererFactory);
            column.addView(pageView, new LinearLayout.LayoutParams(width, height));
            _pageViews.add(pageView);
        }

        _scrollView = new ScrollView(activity);
        _scrollView.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        _scrollView.setOnScrollChangeListener(_scrollListener);
        return _scrollView;
    }

    @Override
    protected void onDestroy() {
        if (_scrollView != null) {
            _scrollView.setOnScrollChangeListener(null);
            _scrollView = null;
        }
        _pageViews.clear();
    }

    private final View.OnScrollChangeListener _scrollListener = new View.OnScrollChangeListener() {
        @Override
        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // Example: scrollY 1000 in an 800-pixel-high view gives middle 1400, so a page with
            // top 1200 and bottom 2400 is reported. The top is inclusive and the bottom exclusive,
            // so a boundary pixel belongs to the lower page.
            final int middle = scrollY + v.getHeight() / 2;
            for (int i = 0; i < _pageViews.size(); ++i) {
                final View pageView = _pageViews.get(i);
                if (middle >= pageView.getTop() && middle < pageView.getBottom()) {
                    onPageChanged(i);
                    return;
                }
            }
        }
    };
}
