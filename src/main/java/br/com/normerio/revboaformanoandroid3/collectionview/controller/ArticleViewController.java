/*
 * Runs one article of the collection through download and display. createView shows a loading
 * status and, unless the article is FAR, asks the collection's download manager for its content;
 * later lifecycle changes request it again. When the operation completes, showContent either
 * builds the content view controller and puts its view into the ArticleView, or shows a paywall
 * that is swapped for the content once entitlement changes. The handlers for download progress,
 * page changes, entitlement and scroll position post their work to the UI thread and check
 * isDestroyed, and onDestroy detaches every one of them.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.controller;

import android.app.Activity;
import android.view.View;

import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.R;
import br.com.normerio.revboaformanoandroid3.auth.AuthenticationProvider;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeCustomization;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionContext;
import br.com.normerio.revboaformanoandroid3.collectionview.DynamicContentContext;
import br.com.normerio.revboaformanoandroid3.collectionview.gesture.DpsGestureDetector;
import br.com.normerio.revboaformanoandroid3.collectionview.gesture.DpsGestureListener;
import br.com.normerio.revboaformanoandroid3.collectionview.paywall.PaywallView;
import br.com.normerio.revboaformanoandroid3.collectionview.view.ArticleView;
import br.com.normerio.revboaformanoandroid3.collectionview.view.EntityView;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.entitlement.EntitlementService;
import br.com.normerio.revboaformanoandroid3.model.Article;
import br.com.normerio.revboaformanoandroid3.model.CollectionScrollPosition;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;
import br.com.normerio.revboaformanoandroid3.operation.OperationState;
import br.com.normerio.revboaformanoandroid3.signal.PropertyChange;
import br.com.normerio.revboaformanoandroid3.signal.Signal;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;
import br.com.normerio.revboaformanoandroid3.utils.DeviceUtils;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;
import br.com.normerio.revboaformanoandroid3.utils.factories.ViewFactory;

import java.util.List;

import javax.inject.Inject;

/**
 * One article of the displayed collection: its content is downloaded while it is in view or next to
 * it, then shown by the content view controller ViewControllerFactory picks, or behind the paywall
 * while the reader is not entitled.
 */
public class ArticleViewController extends AbstractEntityViewController {

    /**
     * The injection in the constructor sets these after the constructor arguments are stored;
     * createView and the handlers rely on them.
     */
    @Inject ViewControllerFactory _controllerFactory;
    @Inject EntitlementService _entitlementService;
    @Inject ChromeCustomization _chromeCustomization;
    @Inject DpsGestureDetector _gestureDetector;
    @Inject DpsGestureListener _gestureListener;

    private final Article _article;
    private final boolean _isVisibleToUser;
    private final ViewFactory _viewFactory;
    private final ThreadUtils _threadUtils;
    private final ArticleViewUtils _articleViewUtils;

    private ArticleView _articleView = null;
    /**
     * Non-null only while a download requested by this controller is pending; it is also the guard
     * that stops a second request.
     */
    private Operation<OperationProgress> _downloadOperation = null;
    /**
     * Set once the content is shown; from then on requestDownload does nothing.
     */
    private AbstractArticleContentViewController _contentController = null;
    private PaywallView _paywallView = null;
    /**
     * Holds a page asked for before the content exists, which showContent applies; NO_PAGE means
     * there is none.
     */
    private int _pendingPage = NavigationController.ScrollDescriptor.NO_PAGE;

    public ArticleViewController(CollectionContext collectionContext,
                                 CollectionElement collectionElement,
                                 Article article,
                                 int distanceFromFocusElement,
                                 int viewableElementIndex,
                                 boolean isVisibleToUser,
                                 boolean suppressNewDownloads,
                                 ViewFactory viewFactory,
                                 BackgroundExecutor executor,
                                 ThreadUtils threadUtils,
                                 DeviceUtils deviceUtils,
                                 SignalFactory signalFactory,
                                 ArticleViewUtils articleViewUtils) {
        super(collectionContext, collectionElement, distanceFromFocusElement, viewableElementIndex, suppressNewDownloads);
        _article = article;
        _isVisibleToUser = isVisibleToUser;
        _viewFactory = viewFactory;
        _threadUtils = threadUtils;
        _articleViewUtils = articleViewUtils;

        MainApplication.getApplication().getApplicationGraph().inject(this);

        // Subscribed for the whole life of the controller; onDestroy removes it.
        _collectionContext.getScrollPositionManager().getPositionChangedSignal().add(_scrollPositionHandler);
    }

    /**
     * Shows the page (0-based) of the article; before the content is shown it is kept for then.
     */
    public void showPage(int pageIndex) {
        if (pageIndex == NavigationController.ScrollDescriptor.NO_PAGE || isDestroyed()) {
            return;
        }
        // A later showPage call before the content exists replaces the pending page, so only the
        // last one is applied.
        if (_contentController != null) {
            _contentController.showPage(pageIndex);
        } else {
            _pendingPage = pageIndex;
        }
    }

    @Override
    protected EntityView createView() {
        final Activity activity = _collectionContext.getActivity();
        _articleView = _viewFactory.createArticleView(activity);
        _articleView.applyChromeStyle(_chromeCustomization);
        _articleView.setGestureDetector(_gestureDetector, _gestureListener);
        _articleView.setTitle(_article.getTitle() != null ? _article.getTitle() : _article.getName());
        // There is no indicator until the content is shown and its page count is known.
        _articleView.setPageIndicator(null);
        _articleView.showStatus(activity.getString(R.string.article_loading), true, null);
        // The next button is set from the current scroll position now and refreshed on each
        // position change.
        updateNextButton();

        // FAR articles build their view without downloading; the request comes from
        // onLifecycleStateChanged once they move to NEAR or IN_VIEW.
        if (getLifecycleState() != LifecycleState.FAR) {
            requestDownload(false);
        }
        return _articleView;
    }

    @Override
    protected void onLifecycleStateChanged(LifecycleState oldState, LifecycleState newState) {
        // Before getView has built the view there is no status to show; createView then makes the
        // first request itself.
        if (!hasView()) {
            return;
        }
        if (newState != LifecycleState.FAR) {
            // This runs on every non-FAR change; requestDownload returns at once when a download
            // is pending or content or a paywall is already shown.
            requestDownload(false);
        }
        if (_contentController != null) {
            // The content controller keeps its own distance and state, so each change must be
            // forwarded; e.g. a move from 1 to 0 turns it IN_VIEW and tracks the view.
            _contentController.setDistanceFromFocusElement(getDistanceFromFocusElement());
        }
    }

    @Override
    public void onDestroy() {
        // super.onDestroy() runs first, so isDestroyed is true before anything is released and
        // runnables already posted to the UI thread return without touching the view.
        super.onDestroy();
        _collectionContext.getScrollPositionManager().getPositionChangedSignal().remove(_scrollPositionHandler);
        if (_downloadOperation != null) {
            // The download manager owns the operation; this view only stops listening.
            _downloadOperation.getProgressSignal().remove(_progressHandler);
            _downloadOperation.getWorkDoneSignal().remove(_downloadDoneHandler);
            _downloadOperation = null;
        }
        // The paywall is removed while _articleView is still set, so removePaywall can clear it
        // from the view.
        removePaywall();
        if (_contentController != null) {
            _contentController.getPageChangedSignal().remove(_pageChangedHandler);
            _contentController.destroy();
            _contentController = null;
        }
        _articleView = null;
    }

    /**
     * Asks the collection's download manager for the article's content; content already on disk is
     * only parsed again. byReader: a retry of the reader, made even when new downloads are
     * suppressed.
     */
    private void requestDownload(boolean byReader) {
        // Only one download runs at a time, and none once content or a paywall is shown; a
        // finished or failed download clears _downloadOperation so a retry can run.
        if (isDestroyed() || _downloadOperation != null || _contentController != null || _paywallView != null) {
            return;
        }
        final Activity activity = _collectionContext.getActivity();
        // When new downloads are suppressed, the request is automatic and nothing is installed,
        // the reader gets a not-downloaded message whose retry calls back with byReader true.
        if (_suppressNewDownloads && !byReader && !_article.isInstalled()) {
            _articleView.showStatus(activity.getString(R.string.article_not_downloaded), false, _retryListener);
            return;
        }
        _articleView.showStatus(activity.getString(R.string.article_loading), true, null);

        final Operation<OperationProgress> operation = _collectionContext.getCollectionDownloadManager().requestArticleDownload(
                _collectionElement.getCollection(), _collectionElement, _article, getViewableElementIndex(), false);
        _downloadOperation = operation;
        operation.getProgressSignal().add(_progressHandler);
        operation.getWorkDoneSignal().add(_downloadDoneHandler);
        // An operation may already be done when it is returned. If the work-done signal also
        // fires, the second onDownloadDone call finds _downloadOperation cleared and returns.
        if (operation.isDone()) {
            onDownloadDone(operation);
        }
    }

    private void onDownloadDone(final Operation<?> operation) {
        // Work-done results are handled on the UI thread, where all of this controller's view work
        // runs.
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Drops results from an operation that is no longer the current one, and results
                // that arrive after destroy.
                if (isDestroyed() || _downloadOperation != operation) {
                    return;
                }
                _downloadOperation.getProgressSignal().remove(_progressHandler);
                _downloadOperation.getWorkDoneSignal().remove(_downloadDoneHandler);
                _downloadOperation = null;

                // Any state other than COMPLETED is treated as a failure and offers a retry by the
                // reader.
                if (operation.getState() == OperationState.COMPLETED) {
                    showContent();
                } else {
                    DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Article %s could not be opened: %s %s", _article.getId(),
                            operation.getState(), operation.getThrowable());
                    _articleView.showStatus(_collectionContext.getActivity().getString(R.string.article_download_failed),
                            false, _retryListener);
                }
            }
        });
    }

    /**
     * Shows the downloaded content, or the paywall when the reader is not entitled to it.
     */
    private void showContent() {
        // Entitlement is checked when the content is ready, not when the download starts.
        if (!_article.isEntitled()) {
            showPaywall();
            return;
        }
        final DynamicContentContext contentContext = new DynamicContentContext(_collectionElement, _article,
                _article.getSharedResources());
        _contentController = _controllerFactory.createArticleContentViewController(_collectionContext, contentContext,
                getDistanceFromFocusElement(), _isVisibleToUser || getLifecycleState() == LifecycleState.IN_VIEW);
        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Showing %s with %s", _article.getId(), _contentController.getClass().getSimpleName());
        // Added before the content view is requested, so every page change the content reports
        // reaches updatePageIndicator.
        _contentController.getPageChangedSignal().add(_pageChangedHandler);
        _articleView.setContent(_contentController.getView());
        // Applied after setContent so that the content has its view when it moves; the pending
        // page is then cleared so it is used only once.
        if (_pendingPage != NavigationController.ScrollDescriptor.NO_PAGE) {
            _contentController.showPage(_pendingPage);
            _pendingPage = NavigationController.ScrollDescriptor.NO_PAGE;
        }
        updatePageIndicator();
    }

    private void showPaywall() {
        if (_paywallView != null) {
            return;
        }
        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "The reader is not entitled to %s", _article.getId());
        _paywallView = _viewFactory.createPaywallView(_collectionContext.getActivity(), _articleView.getPaywallContainer(),
                _collectionElement.getCollection(), _article);
        _articleView.setPaywall(_paywallView);
        // Listens for entitlement changes only while the paywall is shown; removePaywall
        // unsubscribes.
        _entitlementService.getChangedSignal().add(_entitlementChangedHandler);
    }

    private void removePaywall() {
        if (_paywallView != null) {
            _entitlementService.getChangedSignal().remove(_entitlementChangedHandler);
            _paywallView.destroy();
            _paywallView = null;
            if (_articleView != null) {
                _articleView.setPaywall(null);
            }
        }
    }

    private void updatePageIndicator() {
        if (_articleView == null || _contentController == null) {
            return;
        }
        final int count = _contentController.getPageCount();
        // HTML articles and single-page content show no indicator. Otherwise the 0-based current
        // page is shown 1-based; e.g. page 2 of 5 pages is formatted with 3 and 5.
        if (_articleViewUtils.isHtmlArticle(_article) || count <= 1) {
            _articleView.setPageIndicator(null);
        } else {
            _articleView.setPageIndicator(_collectionContext.getActivity().getString(R.string.article_page,
                    _contentController.getCurrentPage() + 1, count));
        }
    }

    private void updateNextButton() {
        if (_articleView != null) {
            // Cleared when no article follows, e.g. for the last article among the viewable
            // elements.
            _articleView.setOnNextListener(findNextArticle() != null ? _nextListener : null);
        }
    }

    /**
     * The first article after this one among the displayed collection's viewable elements.
     */
    private CollectionElement findNextArticle() {
        final CollectionScrollPosition position = _collectionContext.getScrollPositionManager().getScrollPosition();
        final List<CollectionElement> elements = position != null ? position.getViewableElements() : null;
        if (elements == null) {
            return null;
        }
        // Elements are scanned in order, and the flag flips at this element, matched by identity
        // or by id; e.g. [this, a non-article element, article B, article C] returns B, and when
        // this article is last the result is null.
        boolean afterThis = false;
        for (CollectionElement element : elements) {
            if (afterThis && element.getContentElement() instanceof Article) {
                return element;
            }
            if (element == _collectionElement || element.getId().equals(_collectionElement.getId())) {
                afterThis = true;
            }
        }
        return null;
    }

    private final View.OnClickListener _retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // byReader is true, so the retry downloads even when new downloads are suppressed.
            requestDownload(true);
        }
    };

    private final View.OnClickListener _nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Looked up again at click time, because the viewable elements may have changed since
            // the button was set.
            final CollectionElement next = findNextArticle();
            if (next != null) {
                DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "From %s to the next article %s", _article.getId(), next.getId());
                _collectionContext.getNavigationController().openElement(_collectionContext.getCollectionElement(), next);
            }
        }
    };

    private final Signal.Handler<OperationProgress> _progressHandler = new Signal.Handler<OperationProgress>() {
        @Override
        public void onDispatch(final OperationProgress progress) {
            final long max = progress.getMaxProgress();
            // Computed on the dispatching thread before posting; e.g. 300 of 1200 units gives 25,
            // and a max of 0 or less gives 0 instead of dividing by zero.
            final int percent = max > 0 ? (int) (progress.getCurrentProgress() * 100 / max) : 0;
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Progress that arrives after the download finished or the view was released
                    // is ignored, so it cannot replace a later status.
                    if (_articleView != null && _downloadOperation != null) {
                        _articleView.showStatus(_collectionContext.getActivity().getString(R.string.article_downloading, percent),
                                true, null);
                    }
                }
            });
        }
    };

    private final Signal.Handler<Operation<OperationProgress>> _downloadDoneHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(Operation<OperationProgress> operation) {
            onDownloadDone(operation);
        }
    };

    private final Signal.Handler<Integer> _pageChangedHandler = new Signal.Handler<Integer>() {
        @Override
        public void onDispatch(Integer pageIndex) {
            updatePageIndicator();
        }
    };

    private final Signal.Handler<PropertyChange<AuthenticationProvider>> _entitlementChangedHandler = new Signal.Handler<PropertyChange<AuthenticationProvider>>() {
        @Override
        public void onDispatch(PropertyChange<AuthenticationProvider> change) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a change that grants entitlement while the paywall is up swaps the
                    // paywall for the content; other changes are ignored.
                    if (!isDestroyed() && _paywallView != null && _article.isEntitled()) {
                        removePaywall();
                        showContent();
                    }
                }
            });
        }
    };

    /**
     * Follows the displayed collection's scroll position: a navigation to a page of this article
     * shows the page, and any change may bring a next article.
     */
    private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _scrollPositionHandler = new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>() {
        @Override
        public void onDispatch(PropertyChange<CollectionScrollPositionManager> change) {
            int page = NavigationController.ScrollDescriptor.NO_PAGE;
            // A page is taken only from a navigation hint whose new focus element is this article;
            // other position changes leave NO_PAGE, which showPage ignores.
            if (change.getHint() instanceof NavigationController.ScrollDescriptor
                    && ((NavigationController.ScrollDescriptor) change.getHint()).isNavigation()) {
                final CollectionScrollPosition position = (CollectionScrollPosition) change.getNewValue();
                final CollectionElement focus = position != null ? position.getFocusElement() : null;
                if (focus != null && focus.getId().equals(_collectionElement.getId())) {
                    page = ((NavigationController.ScrollDescriptor) change.getHint()).getPageIndex();
                }
            }
            // A final copy is needed for the anonymous Runnable; the hint is read on the
            // dispatching thread, and the UI work runs later on the UI thread.
            final int pageIndex = page;
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) {
                        return;
                    }
                    showPage(pageIndex);
                    // Every position change refreshes the next button, because the viewable
                    // elements, and so the next article, may have changed.
                    updateNextButton();
                }
            });
        }
    };
}
