/*
 * Hosts one collection fragment. start() shows a splash screen and, once the publication is known,
 * a background task picks the collection element and waits for its elements to load; then the UI
 * thread builds the CollectionContext and fills the ViewPager. After that, two listeners keep
 * things in step both ways. The scroll position manager's signal moves the pager, and the pager's
 * page changes write a new scroll position back. Page controllers live in _liveControllers, which
 * ElementsPagerAdapter fills and empties, and onDestroy tears all of it down.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.controller;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.R;
import br.com.normerio.revboaformanoandroid3.auth.AuthenticationModel;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionActivity;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionContext;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionFragment;
import br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinManager;
import br.com.normerio.revboaformanoandroid3.collectionview.view.CollectionView;
import br.com.normerio.revboaformanoandroid3.collectionview.view.SplashScreenView;
import br.com.normerio.revboaformanoandroid3.content.MediaPlaybackManager;
import br.com.normerio.revboaformanoandroid3.content.MemoryManager;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.entitlement.EntitlementService;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.CollectionScrollPosition;
import br.com.normerio.revboaformanoandroid3.model.Publication;
import br.com.normerio.revboaformanoandroid3.model.factory.EntityFactory;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.model.joins.UnversionedReference;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationFactory;
import br.com.normerio.revboaformanoandroid3.operation.OperationManager;
import br.com.normerio.revboaformanoandroid3.operation.OperationState;
import br.com.normerio.revboaformanoandroid3.operation.download.ApplicationDownloadManager;
import br.com.normerio.revboaformanoandroid3.placeholder.peekaboo.PeekabooManager;
import br.com.normerio.revboaformanoandroid3.signal.PropertyChange;
import br.com.normerio.revboaformanoandroid3.signal.Signal;
import br.com.normerio.revboaformanoandroid3.signal.collection.ISignalingPagedChunk;
import br.com.normerio.revboaformanoandroid3.utils.NetworkUtils;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;
import br.com.normerio.revboaformanoandroid3.utils.factories.ViewFactory;
import br.com.normerio.revboaformanoandroid3.webview.DpsCordovaWebViewFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Runs one collection fragment: finds the collection element its LoadAt names, builds the
 * CollectionContext and shows the viewable elements in the CollectionView's pager, one entity view
 * controller per page, following the focus element of the scroll position.
 */
public class CollectionViewController {

    /**
     * Dependencies filled by the application graph in the constructor; none are usable before that
     * injection runs.
     */
    @Inject BackgroundExecutor _executor;
    @Inject EntityFactory _entityFactory;
    @Inject ViewFactory _viewFactory;
    @Inject ViewControllerFactory _controllerFactory;
    @Inject MemoryManager _memoryManager;
    @Inject ThreadUtils _threadUtils;
    @Inject MediaPlaybackManager _mediaManager;
    @Inject PeekabooManager _peekabooManager;
    @Inject NetworkUtils _networkUtils;
    @Inject EntitlementService _entitlementService;
    @Inject CollectionViewUtils _collectionViewUtils;
    @Inject ApplicationDownloadManager _applicationDownloadManager;
    @Inject AuthenticationModel _authenticationModel;
    @Inject DpsCordovaWebViewFactory _webViewFactory;
    @Inject PinManager _pinManager;
    @Inject OperationManager _operationManager;
    @Inject OperationFactory _operationFactory;

    private final CollectionActivity _activity;
    private final HudViewController _hudViewController;
    private final CollectionFragment _fragment;
    private final CollectionView _collectionView;
    private final LoadAt _loadAt;

    /**
     * Ensures the element search runs once, even when both the publication signal and the
     * already-loaded check in start() reach findCollectionElement.
     */
    private final AtomicBoolean _started = new AtomicBoolean(false);
    /**
     * Controllers the pager currently holds, added in instantiateItem and removed in destroyItem;
     * they are matched to pages by their viewable element index.
     */
    private final List<AbstractEntityViewController> _liveControllers = new ArrayList<AbstractEntityViewController>();
    /**
     * The pager's own copy of the viewable elements; empty until a scroll position supplies a
     * list, so getCount is 0 before then.
     */
    private List<CollectionElement> _elements = Collections.emptyList();
    /**
     * The list instance last copied into _elements, compared by reference so the same list is not
     * copied twice.
     */
    private List<CollectionElement> _elementsSource = null;
    private CollectionContext _collectionContext;
    private ElementsPagerAdapter _pagerAdapter;
    private SplashScreenView _splashScreen;
    /**
     * Checked by the UI-thread runnables posted from background work, which may run after
     * onDestroy.
     */
    private boolean _destroyed = false;

    /**
     * The last navigation that named a page: the element it went to and that page, for the
     * article view made for that element next.
     */
    private String _navigationTarget;
    /**
     * Written by the position handler on the signal's thread and read by the adapter on the UI
     * thread, so both fields are only touched under this object's lock.
     */
    private int _navigationPage = NavigationController.ScrollDescriptor.NO_PAGE;

    public CollectionViewController(CollectionActivity activity, HudViewController hudViewController,
                                    CollectionFragment fragment, CollectionView collectionView, LoadAt loadAt) {
        _activity = activity;
        _hudViewController = hudViewController;
        _fragment = fragment;
        _collectionView = collectionView;
        _loadAt = loadAt;
        // Injection must happen here, before start() reaches any injected field.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * Shows the splash screen and starts looking for the collection; on the first start that waits
     * until the application has asked the content service for the publication.
     */
    public void start() {
        _splashScreen = _viewFactory.createSplashScreenView(_activity, _collectionView);
        _collectionView.showSplashScreen(_splashScreen);

        final MainApplication application = MainApplication.getApplication();
        // The handler is added before the loaded check, so a load finishing between the two is not
        // missed; if the check then succeeds the handler is removed again, and _started stops a
        // second search if both paths fire.
        application.getPublicationLoadedSignal().addOnce(_publicationLoadedHandler);
        if (application.isPublicationLoaded()) {
            application.getPublicationLoadedSignal().remove(_publicationLoadedHandler);
            findCollectionElement();
        }
    }

    /**
     * The context of the shown collection; null until the collection element is found.
     */
    public CollectionContext getCollectionContext() {
        return _collectionContext;
    }

    /**
     * Back inside the collection: the shown page's own back first, then the navigation history.
     * False when neither used it.
     */
    public boolean onBackPressed() {
        // Before showCollection there is no navigation controller or page to ask.
        if (_collectionContext == null) {
            return false;
        }
        // The pager's current index is matched against the live controllers; none may match while
        // the page is not yet instantiated.
        final AbstractEntityViewController shown = findLiveController(_collectionView.getPager().getCurrentItem());
        if (shown != null && shown.onBackPressed()) {
            return true;
        }
        return _collectionContext.getNavigationController().onBackPressed();
    }

    public void onDestroy() {
        _destroyed = true;
        // Covers a fragment destroyed while start() is still waiting for the publication.
        MainApplication.getApplication().getPublicationLoadedSignal().remove(_publicationLoadedHandler);
        if (_collectionContext != null) {
            _collectionContext.getScrollPositionManager().getPositionChangedSignal().remove(_positionChangedHandler);
            final ViewPager pager = _collectionView.getPager();
            pager.removeOnPageChangeListener(_pageChangeListener);
            // The adapter is detached before the remaining controllers are destroyed and the list
            // cleared, so the pager stops asking for pages.
            pager.setAdapter(null);
            for (AbstractEntityViewController controller : _liveControllers) {
                controller.destroy();
            }
            _liveControllers.clear();
            // The drawer is only told to drop the context when it has an adapter.
            if (_activity.getDrawerView().getDrawerAdapter() != null) {
                _activity.getDrawerView().setCollectionContext(null);
            }
            // The context goes last, after every listener that could reach it has been removed.
            _collectionContext.onDestroy();
            _collectionContext = null;
        }
    }

    private final Signal.Handler<UnversionedReference<Publication>> _publicationLoadedHandler = new Signal.Handler<UnversionedReference<Publication>>() {
        @Override
        public void onDispatch(UnversionedReference<Publication> publication) {
            findCollectionElement();
        }
    };

    private void findCollectionElement() {
        if (!_started.compareAndSet(false, true)) {
            return;
        }
        // The search reads the database and blocks on an operation, so it runs on the background
        // executor.
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                findCollectionElementInBackground();
            }
        });
    }

    /**
     * Finds the drawer element (the publication's top-level content) and the shown element, loading
     * the shown collection up to its stored focus element so the position is restored at once.
     */
    private void findCollectionElementInBackground() {
        final UnversionedReference<Publication> publication = MainApplication.getPublication();
        final Publication current = publication != null ? publication.getCurrent() : null;
        final CollectionElement drawerElement = current != null && !current.isShell() ? current.getTopLevelContent() : null;
        // A missing publication, a shell publication or one without top-level content leaves the
        // splash screen up with a message.
        if (drawerElement == null) {
            DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "No publication with a top-level collection is known");
            showMessage(R.string.splash_no_publication);
            return;
        }

        CollectionElement element = drawerElement;
        // Only a LoadAt naming a collection element changes the target; an unknown id falls back
        // to the top-level collection.
        if (_loadAt != null && _loadAt.getType() == LoadAt.Type.LOAD_VIA_COLLECTION_ELEMENT) {
            element = findElement(_loadAt.getId());
            if (element == null) {
                DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "%s names no stored element; showing the top-level collection", _loadAt);
                element = drawerElement;
            }
        }

        final Collection collection = (Collection) element.getContentElement();
        final CollectionScrollPosition stored = element.getScrollPosition();
        // The target is the stored focus element's name, so the chunk holding it is loaded and the
        // position can be restored at once; with no stored position the target is null.
        final Operation<?> load = _operationFactory.createCollectionLoadElementsOperation(collection,
                new LoadAtTarget(stored != null ? stored.getFocusEntityName() : null));
        try {
            // Blocks this background thread until the load ends; an interruption or failure is
            // only logged, and the stored elements are shown anyway.
            load.start(_executor);
            load.waitForCompletion();
        } catch (Exception e) {
            DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, e, "Loading the elements of %s was interrupted", collection.getId());
        }
        if (load.getState() != OperationState.COMPLETED) {
            DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, load.getThrowable(), "The elements of %s could not be loaded; showing what is stored", collection.getId());
        }

        // When another element is shown, the drawer's collection is loaded too, but without
        // waiting, since the drawer receives its elements through signals.
        if (element != drawerElement) {
            // The drawer lists the top-level collection's elements; they arrive through its signals.
            try {
                _operationFactory.createCollectionLoadElementsOperation((Collection) drawerElement.getContentElement(), new LoadAtTarget(null)).start(_executor);
            } catch (Operation.DoubleStartException e) {
                DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, e, "Unexpected double start");
            }
        }

        final CollectionElement shownElement = element;
        // The context and pager must be built on the UI thread.
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showCollection(drawerElement, shownElement);
            }
        });
    }

    private CollectionElement findElement(String id) {
        try {
            // Reads are serialized on the element database lock; any failure yields null, which
            // the caller treats as an unknown element.
            synchronized (CollectionElement.DATABASE_LOCK) {
                return CollectionElement.getDao().queryForId(id);
            }
        } catch (Exception e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to read collection element %s", id);
            return null;
        }
    }

    private void showMessage(final int messageRes) {
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // By the time this runs the splash may already be hidden (null) or the fragment
                // destroyed.
                if (!_destroyed && _splashScreen != null) {
                    _splashScreen.setMessage(_activity.getString(messageRes), false);
                }
            }
        });
    }

    private void showCollection(CollectionElement drawerElement, CollectionElement element) {
        // The fragment can be destroyed between the background post and this run.
        if (_destroyed) {
            return;
        }
        _collectionContext = _controllerFactory.createCollectionContext(_activity, _hudViewController, element,
                MainApplication.getPublication(), drawerElement, _fragment, _applicationDownloadManager,
                _loadAt != null && _loadAt.isDirectOpen());
        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Showing collection %s (drawer %s)", element.getId(), drawerElement.getId());
        // The drawer is given the new context so it shows the top-level collection's elements.
        _activity.getDrawerView().setCollectionContext(_collectionContext);

        final CollectionScrollPosition position = _collectionContext.getScrollPositionManager().getScrollPosition();
        final ViewPager pager = _collectionView.getPager();
        // The adapter is set before updateElements so notifyDataSetChanged reaches it. The jump to
        // the focus happens without animation and before the page listener is added, so that first
        // jump does not write a position back.
        _pagerAdapter = new ElementsPagerAdapter();
        pager.setAdapter(_pagerAdapter);
        updateElements(position);
        moveToFocus(position, false);
        pager.addOnPageChangeListener(_pageChangeListener);
        _collectionContext.getScrollPositionManager().getPositionChangedSignal().add(_positionChangedHandler);
        // Nothing viewable yet: the splash stays and says so; the position handler hides it once
        // elements arrive.
        if (_elements.isEmpty()) {
            showMessage(R.string.splash_no_elements);
        }
        // A restored position near the end triggers the next page at once rather than waiting for
        // a swipe.
        loadMoreIfNearEnd(pager.getCurrentItem());
    }

    /**
     * Loads the collection's next page once the shown page is the last or the one before it; the
     * new elements arrive through the scroll position. A load already running is reused.
     */
    private void loadMoreIfNearEnd(int index) {
        final CollectionScrollPosition position = _collectionContext.getScrollPositionManager().getScrollPosition();
        // With 10 elements, indexes 8 and 9 go on to load while 7 returns; with an empty list the
        // threshold is negative, so any index goes on.
        if (position == null || index < _elements.size() - 2) {
            return;
        }
        final ISignalingPagedChunk chunk = position.getChunk();
        // The chunk decides whether a next page exists and reuses a running load.
        if (chunk != null && chunk.canLoadMore(ISignalingPagedChunk.LoadMoreOption.NEXT)) {
            chunk.loadMore(ISignalingPagedChunk.LoadMoreOption.NEXT);
        }
    }

    /**
     * Takes the position's viewable elements when they are a new list; the splash screen stays
     * while there is nothing to show.
     */
    private void updateElements(CollectionScrollPosition position) {
        final List<CollectionElement> source = position != null ? position.getViewableElements() : null;
        // Compared by reference: the same list instance returned again counts as unchanged.
        if (source == null || source == _elementsSource) {
            return;
        }
        _elementsSource = source;
        // A copy, so the pager's count only changes here, followed at once by
        // notifyDataSetChanged.
        _elements = new ArrayList<CollectionElement>(source);
        _pagerAdapter.notifyDataSetChanged();
        // The splash is removed once, the first time the list has elements.
        if (!_elements.isEmpty() && _splashScreen != null) {
            _collectionView.hideSplashScreen();
            _splashScreen = null;
        }
    }

    private void moveToFocus(CollectionScrollPosition position, boolean smoothScroll) {
        if (position == null || _elements.isEmpty()) {
            return;
        }
        // The focus index is clamped into the list: with 5 elements a focus of 12 becomes 4 and -1
        // becomes 0.
        final int focus = Math.max(0, Math.min(position.getFocusIndex(), _elements.size() - 1));
        final ViewPager pager = _collectionView.getPager();
        // setCurrentItem is skipped when the pager is already there, which stops a change made by
        // the page listener from scrolling again.
        if (pager.getCurrentItem() != focus) {
            pager.setCurrentItem(focus, smoothScroll);
        }
        // Distances are refreshed even when the pager did not move, since the element list may
        // have changed.
        updateDistances(focus);
    }

    private void updateDistances(int focus) {
        for (AbstractEntityViewController controller : _liveControllers) {
            // A controller at index 3 with the focus at 5 gets distance 2.
            controller.setDistanceFromFocusElement(Math.abs(controller.getViewableElementIndex() - focus));
        }
    }

    private AbstractEntityViewController findLiveController(int index) {
        for (AbstractEntityViewController controller : _liveControllers) {
            if (controller.getViewableElementIndex() == index) {
                return controller;
            }
        }
        return null;
    }

    private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _positionChangedHandler = new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>() {
        @Override
        public void onDispatch(PropertyChange<CollectionScrollPositionManager> change) {
            final Object hint = change.getHint();
            // Only navigation changes record a target; the adapter later opens that element's
            // article at the recorded page.
            if (hint instanceof NavigationController.ScrollDescriptor && ((NavigationController.ScrollDescriptor) hint).isNavigation()) {
                final CollectionScrollPosition target = (CollectionScrollPosition) change.getNewValue();
                synchronized (CollectionViewController.this) {
                    _navigationTarget = target != null ? target.getFocusEntityName() : null;
                    _navigationPage = ((NavigationController.ScrollDescriptor) hint).getPageIndex();
                }
            }
            // The signal may dispatch on any thread; the pager is only touched on the UI thread.
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (_destroyed || _collectionContext == null) {
                        return;
                    }
                    // The manager keeps the position in the element only; it is stored for the next start.
                    _collectionContext.getCollectionElement().backgroundPersist();
                    final CollectionScrollPosition position = _collectionContext.getScrollPositionManager().getScrollPosition();
                    // The first fill jumps straight to the focus; later moves scroll smoothly.
                    final boolean wasEmpty = _elements.isEmpty();
                    updateElements(position);
                    moveToFocus(position, !wasEmpty);
                }
            });
        }
    };

    private final ViewPager.SimpleOnPageChangeListener _pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int index) {
            // An index past the copied list is ignored, which can happen while the pager catches
            // up with a shorter list.
            if (_collectionContext == null || index >= _elements.size()) {
                return;
            }
            updateDistances(index);
            loadMoreIfNearEnd(index);
            final CollectionScrollPositionManager manager = _collectionContext.getScrollPositionManager();
            final CollectionScrollPosition position = manager.getScrollPosition();
            // Only a real change is written. It returns through the position handler, which finds
            // the pager already at that index and does not scroll.
            if (position != null && position.getFocusIndex() != index) {
                final CollectionElement focus = _elements.get(index);
                // All three indexes become the selected page. The chunk and viewable list are
                // kept, so updateElements sees the same list instance and does not rebuild the
                // pages.
                manager.setScrollPosition(new CollectionScrollPosition(index, index, index, focus.getContentElement().getName(),
                                position.getChunk(), position.getViewableElements()),
                        new NavigationController.ScrollDescriptor(manager, false), false, false);
            }
        }
    };

    /**
     * The page to open an article at, when the last navigation went to that element's page.
     */
    private int takeNavigationPage(CollectionElement element) {
        // The stored page is used once: a matching name clears it, so a later view of the same
        // article opens normally.
        final String name = element.getContentElement().getName();
        synchronized (this) {
            if (name == null || !name.equals(_navigationTarget)) {
                return NavigationController.ScrollDescriptor.NO_PAGE;
            }
            final int page = _navigationPage;
            _navigationTarget = null;
            _navigationPage = NavigationController.ScrollDescriptor.NO_PAGE;
            return page;
        }
    }

    /**
     * One page per viewable element; each page's view comes from an entity view controller, made
     * when the pager needs the page and destroyed when it drops it.
     */
    private class ElementsPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return _elements.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int index) {
            // The pager's current item is the focus, so each new page learns its distance and
            // whether it is the focused one.
            final int focus = _collectionView.getPager().getCurrentItem();
            final CollectionElement element = _elements.get(index);
            final AbstractEntityViewController controller = _controllerFactory.createEntityViewController(_collectionContext,
                    element, Math.abs(index - focus), index, index == focus, false);
            // Only article controllers take a page; other entity views ignore the navigation
            // target and leave it stored.
            if (controller instanceof ArticleViewController) {
                final int page = takeNavigationPage(element);
                if (page != NavigationController.ScrollDescriptor.NO_PAGE) {
                    ((ArticleViewController) controller).showPage(page);
                }
            }
            container.addView(controller.getView());
            // Registering the controller lets updateDistances, findLiveController and onDestroy
            // reach it.
            _liveControllers.add(controller);
            return controller;
        }

        @Override
        public void destroyItem(ViewGroup container, int index, Object object) {
            final AbstractEntityViewController controller = (AbstractEntityViewController) object;
            // A controller may no longer have a view, so removal is conditional.
            if (controller.hasView()) {
                container.removeView(controller.getView());
            }
            // Removed from the live list before it is destroyed, so distance updates never reach a
            // destroyed controller.
            _liveControllers.remove(controller);
            controller.destroy();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            final AbstractEntityViewController controller = (AbstractEntityViewController) object;
            // A controller without a view matches no page view.
            return controller.hasView() && controller.getView() == view;
        }

        /**
         * A page keeps its controller while its element is still viewable (at its new index).
         */
        @Override
        public int getItemPosition(Object object) {
            final AbstractEntityViewController controller = (AbstractEntityViewController) object;
            // If a new list moves a controller's element from index 2 to 4, the controller is
            // given index 4 and the pager keeps the page. An element no longer present returns
            // POSITION_NONE, and the pager destroys that page.
            final int index = _elements.indexOf(controller.getCollectionElement());
            if (index < 0) {
                return POSITION_NONE;
            }
            if (index != controller.getViewableElementIndex()) {
                controller.setViewableElementIndex(index);
                return index;
            }
            return POSITION_UNCHANGED;
        }
    }
}
