/*
 * Drives one browse page: it builds the card grid, binds it to the collection's current paged
 * chunk and grows that chunk page by page as cards near the end are bound or scrolled into view.
 * Model signals can fire on any thread, so handlers hop to the UI thread before touching views,
 * while _chunk and _references are guarded by the instance lock because background tasks touch
 * them too. createView attaches the handlers and onDestroy detaches them along with those that
 * checkForUpdate adds. Update checks run on the executor and drive the update pill, whose tap
 * switches references to their latest version and restarts navigation.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.controller;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.R;
import br.com.normerio.revboaformanoandroid3.analytics.ArticleEvents;
import br.com.normerio.revboaformanoandroid3.analytics.BannerEvents;
import br.com.normerio.revboaformanoandroid3.analytics.CollectionEvents;
import br.com.normerio.revboaformanoandroid3.analytics.SearchEvents;
import br.com.normerio.revboaformanoandroid3.auth.AuthenticationModel;
import br.com.normerio.revboaformanoandroid3.browseview.view.BrowseView;
import br.com.normerio.revboaformanoandroid3.browseview.view.CardAdapter;
import br.com.normerio.revboaformanoandroid3.browseview.view.UpdatePill;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeCustomization;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionContext;
import br.com.normerio.revboaformanoandroid3.collectionview.paywall.PaywallView;
import br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinManager;
import br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinView;
import br.com.normerio.revboaformanoandroid3.collectionview.view.EntityView;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.Article;
import br.com.normerio.revboaformanoandroid3.model.Banner;
import br.com.normerio.revboaformanoandroid3.model.ChunkElementsAddedData;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.model.DynamicBanner;
import br.com.normerio.revboaformanoandroid3.model.FilteredCollection;
import br.com.normerio.revboaformanoandroid3.model.IChunkList;
import br.com.normerio.revboaformanoandroid3.model.Layout;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.model.joins.UnversionedReference;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationFactory;
import br.com.normerio.revboaformanoandroid3.operation.OperationState;
import br.com.normerio.revboaformanoandroid3.operation.purge.PurgeManager;
import br.com.normerio.revboaformanoandroid3.signal.PropertyChange;
import br.com.normerio.revboaformanoandroid3.signal.Signal;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;
import br.com.normerio.revboaformanoandroid3.signal.collection.ISignalingPagedChunk;
import br.com.normerio.revboaformanoandroid3.utils.DeviceUtils;
import br.com.normerio.revboaformanoandroid3.utils.NetworkUtils;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;
import br.com.normerio.revboaformanoandroid3.utils.factories.ViewFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

/**
 * The browse page of a child collection: its viewable elements as cards loaded page by page, with
 * the pin button, the paywall and the update pill.
 */
public class BrowseViewController extends AbstractEntityViewController {
    /**
     * The next page is requested when a card this close to the last loaded one is shown.
     */
    private static final int LOAD_AHEAD = 4;

    /**
     * Field-injected by the application graph in the constructor; used only to build banner
     * download operations.
     */
    @Inject OperationFactory _operationFactory;

    private final ThreadUtils _threadUtils;
    private final BackgroundExecutor _executor;
    private final ViewFactory _viewFactory;
    private final NetworkUtils _networkUtils;
    private final CollectionEvents _collectionEvents;
    private final ArticleEvents _articleEvents;
    private final BannerEvents _bannerEvents;
    private final PurgeManager _purgeManager;
    private final AuthenticationModel _authenticationModel;
    private final SearchEvents _searchEvents;

    private final Collection _collection;
    /**
     * Element ids already reported as impressions, so rebinding a card never reports it twice for
     * this controller.
     */
    private final Set<String> _impressions = new HashSet<String>();
    /**
     * Banner ids with a download under way or done; a failed download removes its id so a later
     * bind retries.
     */
    private final Set<String> _requestedDownloads = new HashSet<String>();

    /**
     * The chunk being shown; swapped by setChunk when the collection merges chunks, under the
     * instance lock.
     */
    private ISignalingPagedChunk _chunk;
    /**
     * The last page request, kept so a second one is not started while it runs.
     */
    private Operation<?> _loadOperation;
    /**
     * Set when a page request throws or fails; it hides the loading wheel and picks the failure
     * message until loadMore tries again.
     */
    private boolean _loadFailed = false;
    /**
     * The first IN_VIEW is tracked as an open, every later one as a view.
     */
    private boolean _opened = false;
    private boolean _updateChecked = false;
    private boolean _purgeBlocked = false;
    /**
     * References watched for updates; each gets _referenceChangedHandler, removed again in
     * onDestroy.
     */
    private final List<UnversionedReference> _references = new ArrayList<UnversionedReference>();

    private BrowseView _browseView;
    private CardAdapter _adapter;
    private TextView _message;
    private UpdatePill _updatePill;
    private PinView _pinView;
    private PaywallView _paywallView;

    public BrowseViewController(CollectionContext collectionContext,
                                CollectionElement collectionElement,
                                int distanceFromFocusElement,
                                int viewableElementIndex,
                                boolean suppressNewDownloads,
                                ThreadUtils threadUtils,
                                BackgroundExecutor executor,
                                SettingsService settingsService,
                                DeviceUtils deviceUtils,
                                ViewFactory viewFactory,
                                NetworkUtils networkUtils,
                                CollectionEvents collectionEvents,
                                ArticleEvents articleEvents,
                                BannerEvents bannerEvents,
                                SignalFactory signalFactory,
                                PurgeManager purgeManager,
                                AuthenticationModel authenticationModel,
                                SearchEvents searchEvents,
                                PinManager pinManager,
                                ChromeCustomization chromeCustomization) {
        super(collectionContext, collectionElement, distanceFromFocusElement, viewableElementIndex, suppressNewDownloads);
        _threadUtils = threadUtils;
        _executor = executor;
        _viewFactory = viewFactory;
        _networkUtils = networkUtils;
        _collectionEvents = collectionEvents;
        _articleEvents = articleEvents;
        _bannerEvents = bannerEvents;
        _purgeManager = purgeManager;
        _authenticationModel = authenticationModel;
        _searchEvents = searchEvents;

        // Injection runs here so _operationFactory is set before any card can trigger a banner
        // download.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        // The cast requires the element to wrap a Collection; other content types throw
        // ClassCastException here.
        _collection = (Collection) collectionElement.getContentElement();
    }

    @Override
    protected EntityView createView() {
        final Activity activity = _collectionContext.getActivity();
        final EntityView container = _viewFactory.createBrowseView(activity);

        _browseView = (BrowseView) container.findViewById(R.id.browse_view);
        _message = (TextView) container.findViewById(R.id.browse_message);
        // The layout is applied before the adapter exists; a shell layout is fetched and applied
        // again when it arrives.
        applyLayout();
        _adapter = new CardAdapter(_browseView, _viewFactory, _cardListener);
        _browseView.setAdapter(_adapter);
        _browseView.addOnScrollListener(_scrollListener);

        final ViewGroup pillContainer = (ViewGroup) container.findViewById(R.id.browse_pill_container);
        _updatePill = _viewFactory.createUpdatePill(activity, pillContainer);
        _updatePill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyUpdate();
            }
        });
        pillContainer.addView(_updatePill);

        final ViewGroup bottomContainer = (ViewGroup) container.findViewById(R.id.browse_bottom_container);
        // Pinning is offered only for filtered collections that are not search results.
        if (_collection instanceof FilteredCollection && !_collection.isSearch()) {
            _pinView = _viewFactory.createPinView(activity, bottomContainer);
            _pinView.setCollection(_collectionElement, (FilteredCollection) _collection);
            bottomContainer.addView(_pinView);
        }
        // The paywall appears only while the collection itself is not entitled.
        if (!_collection.isEntitled()) {
            _paywallView = _viewFactory.createPaywallView(activity, bottomContainer, _collection, _collection);
            bottomContainer.addView(_paywallView);
        }

        // These two handlers are removed in onDestroy; adding them anywhere else would need a
        // matching removal.
        _authenticationModel.getChangedSignal().add(_authenticationChangedHandler);
        _collection.getChunks().getChunkMergedSignal().add(_chunkMergedHandler);
        // setChunk also requests the first page when the chunk has no viewable elements yet.
        setChunk(_collection.getLeadingChunk());

        // onLifecycleStateChanged skips onInView while no view exists, so a page already in view
        // when its view is built is handled here.
        if (getLifecycleState() == LifecycleState.IN_VIEW) {
            onInView();
        }
        return container;
    }

    /**
     * Lays the cards out with the collection's layout; a layout known only by its link is fetched
     * first and applied once it arrives.
     */
    private void applyLayout() {
        final Layout layout = _collection.getLayout();
        _browseView.applyLayout(layout);
        // With downloads suppressed the shell layout stays applied and nothing is fetched.
        if (layout != null && layout.isShell() && !_suppressNewDownloads) {
            final Operation operation = layout.refresh();
            final Signal.Handler<Operation<?>> layoutFetched = new Signal.Handler<Operation<?>>() {
                @Override
                public void onDispatch(final Operation<?> done) {
                    // Work-done may be dispatched on a background thread, so the view is touched
                    // only on the UI thread.
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed fetch only logs; the shell layout already applied stays in
                            // place.
                            if (done.getState() != OperationState.COMPLETED) {
                                DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "The layout of %s could not be fetched", _collection.getId());
                            } else if (!isDestroyed()) {
                                _browseView.applyLayout(_collection.getLayout());
                            }
                        }
                    });
                }
            };
            // The handler is added before isDone is checked so an operation that has already
            // finished still gets its layout applied, called directly after removing the handler.
            operation.getWorkDoneSignal().add(layoutFetched);
            if (operation.isDone()) {
                operation.getWorkDoneSignal().remove(layoutFetched);
                layoutFetched.onDispatch(operation);
            }
        }
    }

    @Override
    protected void onLifecycleStateChanged(LifecycleState oldState, LifecycleState newState) {
        // Without a view there is nothing to track yet; createView calls onInView itself once
        // built.
        if (newState == LifecycleState.IN_VIEW && hasView()) {
            onInView();
        }
    }

    @Override
    public void onDestroy() {
        // A second call returns early, so handlers are not removed twice and the pin and paywall
        // views are not destroyed twice.
        if (isDestroyed()) {
            return;
        }
        super.onDestroy();
        _authenticationModel.getChangedSignal().remove(_authenticationChangedHandler);
        _collection.getChunks().getChunkMergedSignal().remove(_chunkMergedHandler);
        // Same lock as checkForUpdate's background task, which checks isDestroyed under it, so no
        // reference is attached after this list is cleared.
        synchronized (this) {
            if (_chunk != null) {
                _chunk.getElementsAddedSignal().remove(_elementsAddedHandler);
            }
            for (UnversionedReference reference : _references) {
                reference.getChangedSignal().remove(_referenceChangedHandler);
            }
            _references.clear();
        }
        // Releases only the block onInView registered; _purgeBlocked is false when the page never
        // came into view.
        if (_purgeBlocked && _collection instanceof FilteredCollection) {
            _purgeManager.unregisterPurgeBlocker((FilteredCollection) _collection, this, false, false);
            _purgeBlocked = false;
        }
        // _browseView stays null when createView never ran.
        if (_browseView != null) {
            _browseView.removeOnScrollListener(_scrollListener);
            _browseView.setAdapter(null);
        }
        if (_pinView != null) {
            _pinView.destroy();
        }
        if (_paywallView != null) {
            _paywallView.destroy();
        }
    }

    /**
     * The page is what the reader sees: report it, keep it from being purged and look for a newer
     * version once.
     */
    private void onInView() {
        if (!_opened) {
            _opened = true;
            _collectionEvents.trackOpen(_collectionElement, _collectionContext);
        } else {
            _collectionEvents.trackView(_collectionElement, _collectionContext);
        }
        // The purge block and the accessed time are set once, on the first visit, and the block
        // holds until onDestroy.
        if (_collection instanceof FilteredCollection && !_purgeBlocked) {
            _purgeBlocked = true;
            _purgeManager.registerPurgeBlocker((FilteredCollection) _collection, this, false);
            _purgeManager.updateAccessedTime((FilteredCollection) _collection);
        }
        trackSearchResults();
        // Search results are never checked for updates; other collections are checked once per
        // controller.
        if (!_updateChecked && !_collection.isSearch()) {
            _updateChecked = true;
            checkForUpdate();
        }
    }

    private void setChunk(ISignalingPagedChunk chunk) {
        synchronized (this) {
            // The same chunk needs no rewiring and no new load.
            if (_chunk == chunk) {
                return;
            }
            // The old chunk's handler is removed so its later additions stop refreshing this page.
            if (_chunk != null) {
                _chunk.getElementsAddedSignal().remove(_elementsAddedHandler);
            }
            _chunk = chunk;
            _chunk.getElementsAddedSignal().add(_elementsAddedHandler);
        }
        refreshCards();
        // An empty chunk binds no cards, so neither onCardBound nor scrolling would ever request a
        // page; the first page is requested here.
        if (chunk.currentViewableSize() == 0) {
            loadMore();
        }
    }

    /**
     * Shows the chunk's viewable elements; while pages remain a spinning wheel ends the grid.
     */
    private void refreshCards() {
        if (_adapter == null || isDestroyed()) {
            return;
        }
        // A local copy keeps the whole refresh on one chunk even if _chunk is swapped meanwhile.
        final ISignalingPagedChunk chunk = _chunk;
        final List<CollectionElement> elements = chunk.getViewableElements();
        // After a failure the wheel is dropped so the grid does not spin forever; the next
        // loadMore clears the flag.
        final boolean morePages = !_loadFailed && chunk.canLoadMore(ISignalingPagedChunk.LoadMoreOption.NEXT);
        _adapter.setElements(elements, morePages);

        if (elements.isEmpty()) {
            // Example: no elements, no failure and a next page possible shows the loading text; no
            // elements and no page left shows the empty text.
            int text = _loadFailed ? R.string.browse_load_failed
                    : (morePages ? R.string.browse_loading : R.string.browse_empty);
            _message.setText(text);
            _message.setVisibility(View.VISIBLE);
        } else {
            _message.setVisibility(View.GONE);
        }
        if (getLifecycleState() == LifecycleState.IN_VIEW) {
            trackSearchResults();
        }
    }

    /**
     * Requests the next page of the chunk, unless one is loading or none is left.
     */
    private void loadMore() {
        final ISignalingPagedChunk chunk = _chunk;
        if (isDestroyed() || !chunk.canLoadMore(ISignalingPagedChunk.LoadMoreOption.NEXT)) {
            return;
        }
        // Only one request runs at a time; repeated scroll and bind callbacks during a load do
        // nothing.
        if (_loadOperation != null && !_loadOperation.isDone()) {
            return;
        }
        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Browse page %s loads more elements (%d of %d loaded)",
                _collection.getId(), chunk.currentSize(), chunk.totalSize());
        // Cleared before the attempt so a retry after a failure shows the wheel again.
        _loadFailed = false;
        final Operation operation;
        try {
            operation = _collection.loadMoreElements(chunk, ISignalingPagedChunk.LoadMoreOption.NEXT);
        } catch (RuntimeException e) {
            DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, e, "Could not load elements of %s", _collection.getId());
            _loadFailed = true;
            refreshCards();
            return;
        }
        _loadOperation = operation;
        // The handler is added first, then isDone is checked, so an operation that already
        // finished still reaches onLoadDone.
        operation.getWorkDoneSignal().add(_loadDoneHandler);
        if (operation.isDone()) {
            onLoadDone(operation);
        }
    }

    private void onLoadDone(final Operation<?> operation) {
        // Reached from the work-done signal on any thread, so the refresh is posted to the UI
        // thread.
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                // Only FAILED sets the flag; any other end state just refreshes the cards.
                if (operation.getState() == OperationState.FAILED) {
                    DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Loading elements of %s failed: %s", _collection.getId(), operation.getThrowable());
                    _loadFailed = true;
                }
                refreshCards();
            }
        });
    }

    private void trackSearchResults() {
        // Reports the first viewable element with the chunk's total size; it runs on each in-view
        // and on each refresh while in view.
        if (_collection.isSearch() && _chunk.currentViewableSize() > 0) {
            _searchEvents.trackSearchViewResults(_chunk.getViewableElement(0), _chunk.totalSize());
        }
    }

    private void onCardShown(CollectionElement element, int position) {
        // Example: with 20 cards and LOAD_AHEAD 4, binding position 16 or later requests the next
        // page.
        if (_adapter != null && position >= _adapter.getElementCount() - LOAD_AHEAD) {
            loadMore();
        }
        final ContentElement<?> content = element.getContentElement();
        // Set.add returns false for an id already seen, so each element counts as an impression at
        // most once here.
        if (_impressions.add(element.getId())) {
            if (content instanceof Banner || content instanceof DynamicBanner) {
                _bannerEvents.trackImpression(element);
            } else if (content instanceof Article) {
                _articleEvents.trackImpression(element);
            } else if (content instanceof Collection) {
                _collectionEvents.trackImpression(element);
            }
        }
        // A dynamic banner that is not installed is downloaded when its card binds.
        if (content instanceof DynamicBanner && !((DynamicBanner) content).isInstalled()) {
            downloadBanner(element, (DynamicBanner) content);
        }
    }

    /**
     * Downloads a dynamic banner's files so its card can show them; the card is rebound once done.
     */
    private void downloadBanner(final CollectionElement element, final DynamicBanner banner) {
        // Set.add doubles as the guard: a banner already requested is not downloaded again, and
        // nothing starts while downloads are suppressed.
        if (_suppressNewDownloads || !_requestedDownloads.add(banner.getId())) {
            return;
        }
        final Operation operation = _operationFactory.createDynamicContentDownloadAndParseOperationBucket(banner, element, true);
        operation.getWorkDoneSignal().add(new Signal.Handler<Operation<?>>() {
            @Override
            public void onDispatch(Operation<?> done) {
                // On failure the id is released so the next bind of that card retries.
                if (done.getState() != OperationState.COMPLETED) {
                    _requestedDownloads.remove(banner.getId());
                }
                // Cards are refreshed whether or not the download succeeded, from whatever thread
                // dispatched.
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshCards();
                    }
                });
            }
        });
        try {
            operation.start(_executor);
        } catch (Operation.DoubleStartException e) {
            DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Banner download of %s already started", banner.getId());
        }
    }

    private void onCardClicked(CollectionElement element) {
        final ContentElement<?> content = element.getContentElement();
        final NavigationController navigationController = _collectionContext.getNavigationController();
        // A static banner never opens an element: a web-tap banner with a URL opens it through
        // handleUri, any other only counts the click.
        if (content instanceof Banner) {
            _bannerEvents.trackClick(element, _collectionElement);
            final Banner banner = (Banner) content;
            if (Banner.TAP_ACTION_WEB.equals(banner.getTapAction()) && banner.getUrl() != null) {
                navigationController.handleUri(null, Uri.parse(banner.getUrl()), true);
            }
            return;
        }
        // A tap on a dynamic banner card only counts the click; links inside it arrive through
        // onCardLink.
        if (content instanceof DynamicBanner) {
            _bannerEvents.trackClick(element, _collectionElement);
            return;
        }
        if (content instanceof Article) {
            _articleEvents.trackClick(element, _collectionElement);
        } else if (content instanceof Collection) {
            _collectionEvents.trackClick(element, _collectionElement);
        }
        // Articles, collections and any other content open through the navigation controller with
        // this page as the source.
        navigationController.openElement(_collectionElement, element);
    }

    /**
     * Starts update checks of this page's collection and, on the top level, of the publication; the
     * pill shows while one of them knows a newer version.
     */
    private void checkForUpdate() {
        // The database read runs on the executor, off the UI thread.
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<UnversionedReference> references = new ArrayList<UnversionedReference>();
                try {
                    // The collection's own reference comes from the database; a missing row or an
                    // SQLException just leaves it out.
                    UnversionedReference reference = UnversionedReference.getDao().queryForId(_collection.getEntityId());
                    if (reference != null) {
                        references.add(reference);
                    }
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, e, "Could not read the reference of %s", _collection.getEntityId());
                }
                // The publication is watched only on the top-level page and only when the context
                // has one.
                if (_collectionContext.isTopLevelElement() && _collectionContext.getPublication() != null) {
                    references.add(_collectionContext.getPublication());
                }
                // Checked under the lock onDestroy uses, so references are never attached after
                // onDestroy cleared them.
                synchronized (BrowseViewController.this) {
                    if (isDestroyed()) {
                        return;
                    }
                    for (UnversionedReference reference : references) {
                        _references.add(reference);
                        reference.getChangedSignal().add(_referenceChangedHandler);
                    }
                }
                // The pill shows updates already known at once, before any network check.
                updatePill();
                // Offline, only stored state is shown; results of the checks reach the pill
                // through _referenceChangedHandler.
                if (_networkUtils.isOnline()) {
                    for (UnversionedReference reference : references) {
                        reference.checkForUpdate(true, false);
                    }
                }
            }
        });
    }

    private static boolean hasUpdate(UnversionedReference reference) {
        // Identity comparison: a latest that is another object than current counts as an update; a
        // null latest means none is known.
        return reference.getLatest() != null && reference.getLatest() != reference.getCurrent();
    }

    private void updatePill() {
        boolean update = false;
        // Read under the lock because checkForUpdate fills the list on a background thread.
        synchronized (this) {
            for (UnversionedReference reference : _references) {
                // One reference with an update is enough to show the pill.
                update |= hasUpdate(reference);
            }
        }
        final boolean hasUpdate = update;
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_updatePill == null || isDestroyed()) {
                    return;
                }
                if (hasUpdate) {
                    _updatePill.show();
                } else {
                    _updatePill.hide();
                }
            }
        });
    }

    /**
     * Makes the newer versions current and opens the publication again from the top.
     */
    private void applyUpdate() {
        final List<UnversionedReference> references;
        synchronized (this) {
            // Copied under the lock so the background loop walks a snapshot that later additions
            // cannot change.
            references = new ArrayList<UnversionedReference>(_references);
        }
        // The pill hides at once; it returns only if a watched reference later reports a change
        // with an update.
        _updatePill.hide();
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                for (UnversionedReference reference : references) {
                    // References without a newer version are left as they are.
                    if (!hasUpdate(reference)) {
                        continue;
                    }
                    try {
                        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Applying the update of %s", reference);
                        reference.setCurrentToLatest();
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, e, "Could not apply the update of %s", reference);
                        // A failed switch stops the loop and skips the restart, so the reader
                        // stays where they are.
                        return;
                    }
                }
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Restarting runs on the UI thread only after every reference with an
                        // update was switched.
                        _collectionContext.getNavigationController().restartAtTopLevel();
                    }
                });
            }
        });
    }

    /**
     * Adapter callbacks feed clicks, card binds and in-card links into this controller.
     */
    private final CardAdapter.Listener _cardListener = new CardAdapter.Listener() {
        @Override
        public void onCardClicked(CollectionElement element) {
            BrowseViewController.this.onCardClicked(element);
        }

        @Override
        public void onCardBound(CollectionElement element, int position) {
            onCardShown(element, position);
        }

        @Override
        public void onCardLink(CollectionElement element, Uri uri) {
            _bannerEvents.trackClick(element, _collectionElement);
            _collectionContext.getNavigationController().handleUri(null, uri, true);
        }
    };

    private final RecyclerView.OnScrollListener _scrollListener = new RecyclerView.OnScrollListener() {
        // Set by a drag so a scroll ending idle is tracked only when the reader dragged; scrolls
        // not started by a drag are not tracked.
        private boolean _dragged = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                _dragged = true;
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE && _dragged) {
                _dragged = false;
                _collectionEvents.trackScroll(_collectionElement);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Same threshold as onCardShown, measured from the last visible position instead of
            // the bound one.
            if (_adapter != null && _browseView.findLastVisiblePosition() >= _adapter.getElementCount() - LOAD_AHEAD) {
                loadMore();
            }
        }
    };

    private final Signal.Handler<Operation> _loadDoneHandler = new Signal.Handler<Operation>() {
        @Override
        public void onDispatch(Operation operation) {
            onLoadDone(operation);
        }
    };

    /**
     * Chunk additions can arrive on any thread, so the refresh is posted to the UI thread.
     */
    private final Signal.Handler<ChunkElementsAddedData> _elementsAddedHandler = new Signal.Handler<ChunkElementsAddedData>() {
        @Override
        public void onDispatch(ChunkElementsAddedData data) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshCards();
                }
            });
        }
    };

    private final Signal.Handler<PropertyChange<IChunkList>> _chunkMergedHandler = new Signal.Handler<PropertyChange<IChunkList>>() {
        @Override
        public void onDispatch(final PropertyChange<IChunkList> change) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The page follows a merge only when the replaced chunk is the one shown;
                    // other merges are ignored.
                    if (!isDestroyed() && change.getOldValue() == _chunk) {
                        setChunk((ISignalingPagedChunk) change.getNewValue());
                    }
                }
            });
        }
    };

    private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _authenticationChangedHandler = new Signal.Handler<List<PropertyChange<AuthenticationModel>>>() {
        @Override
        public void onDispatch(List<PropertyChange<AuthenticationModel>> changes) {
            for (PropertyChange<AuthenticationModel> change : changes) {
                // Only a sign-in change rebinds every card; the loop returns after the first
                // match, so one dispatch rebinds at most once.
                if ("isSignedIn".equals(change.getPropertyName())) {
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (_adapter != null && !isDestroyed()) {
                                _adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    return;
                }
            }
        }
    };

    private final Signal.Handler<List<PropertyChange<UnversionedReference>>> _referenceChangedHandler = new Signal.Handler<List<PropertyChange<UnversionedReference>>>() {
        @Override
        public void onDispatch(List<PropertyChange<UnversionedReference>> changes) {
            // Any change on a watched reference recomputes the pill from all references.
            updatePill();
        }
    };
}
