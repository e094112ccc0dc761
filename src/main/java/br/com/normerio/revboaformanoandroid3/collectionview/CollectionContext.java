/*
 * Collects the per-collection objects a collection screen needs and keeps them alive together. The
 * constructor builds the binding service, scroll position manager, collection download manager,
 * navigation controller and metering dwell manager in dependency order, and hands itself to
 * several of them. Callers then reach these objects through the getters. getOverlay lazily builds
 * and caches view models for video overlays in a map guarded by its own lock. onDestroy reverses
 * the download manager registration made at construction and shuts down the scroll position
 * manager.
 */
package br.com.normerio.revboaformanoandroid3.collectionview;

import br.com.normerio.revboaformanoandroid3.articlemodel.Dimension;
import br.com.normerio.revboaformanoandroid3.articlemodel.Overlay;
import br.com.normerio.revboaformanoandroid3.articlemodel.VideoOverlay;
import br.com.normerio.revboaformanoandroid3.collectionview.controller.BackStackManager;
import br.com.normerio.revboaformanoandroid3.collectionview.controller.CollectionScrollPositionManager;
import br.com.normerio.revboaformanoandroid3.collectionview.controller.HudViewController;
import br.com.normerio.revboaformanoandroid3.collectionview.controller.NavigationController;
import br.com.normerio.revboaformanoandroid3.collectionview.controller.ViewControllerFactory;
import br.com.normerio.revboaformanoandroid3.collectionview.model.AbstractContentViewModel;
import br.com.normerio.revboaformanoandroid3.collectionview.model.VideoOverlayViewModel;
import br.com.normerio.revboaformanoandroid3.collectionview.paywall.MeteringDwellManager;
import br.com.normerio.revboaformanoandroid3.content.overlays.binding.OverlayBindingActionService;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.Publication;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.model.joins.UnversionedReference;
import br.com.normerio.revboaformanoandroid3.operation.download.ApplicationDownloadManager;
import br.com.normerio.revboaformanoandroid3.operation.download.CollectionDownloadManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds state about a single Collection.
 */
public class CollectionContext
{
    /**
     * Cache of overlay view models keyed by Overlay, so lookups depend on Overlay's equals and
     * hashCode; only VideoOverlay keys are ever stored, and every access goes through getOverlay
     * while holding this map's monitor.
     */
    private final Map<Overlay, AbstractContentViewModel<?>> _currentOverlays = new HashMap<Overlay, AbstractContentViewModel<?>>();
    private final CollectionActivity _activity;
    private final HudViewController _hudViewController;
    private final CollectionElement _collectionElement;
    private final Collection _displayedCollection;
    private final UnversionedReference<Publication> _publication;
    private final CollectionElement _drawerCollectionElement;
    private final CollectionFragment _fragment;

    private final OverlayBindingActionService _bindingService;
    private final CollectionScrollPositionManager _scrollPositionManager;
    private final CollectionDownloadManager _collectionDownloadManager;
    private final ApplicationDownloadManager _applicationDownloadManager;
    private final BackStackManager _backStackManager;
    private final NavigationController _navController;
    private final MeteringDwellManager _meteringDwellManager;

    private Dimension _targetDimension = null;

    /**
     * Passing this to postConstruct while the constructor is still running means those callees see
     * a partly built context; in particular getMeteringDwellManager returns null until the last
     * statement has run.
     */
    public CollectionContext(CollectionActivity activity, HudViewController hudViewController,
            CollectionElement collectionElement, UnversionedReference<Publication> publication, CollectionElement drawerCollectionElement,
            CollectionFragment fragment, ApplicationDownloadManager applicationDownloadManager, ViewControllerFactory controllerFactory,
            boolean isDirectOpenTo)
    {
        _activity = activity;
        _hudViewController = hudViewController;
        _collectionElement = collectionElement;
        // Cast once and kept as a snapshot for getDisplayedCollection; it throws
        // ClassCastException if the element's content is not a Collection.
        _displayedCollection = (Collection) collectionElement.getContentElement();
        _publication = publication;
        _drawerCollectionElement = drawerCollectionElement;
        _fragment = fragment;

        _bindingService = controllerFactory.createOverlayBindingActionService(fragment);
        // The scroll position manager is created before the download and metering managers because
        // both are given it as a constructor argument.
        _scrollPositionManager = controllerFactory.createCollectionScrollPositionManager(_collectionElement,
                (Collection) _collectionElement.getContentElement(),
                CollectionScrollPositionManager.ScrollPositionManagerMode.COLLECTION_FRAGMENT, isDirectOpenTo);

        _collectionDownloadManager = controllerFactory.createCollectionDownloadManager((Collection) collectionElement.getContentElement(),
                _scrollPositionManager);
        _applicationDownloadManager = applicationDownloadManager;
        // Registers the collection download manager with the application-wide manager; onDestroy
        // removes it again, so each context must be destroyed exactly once to keep that list
        // balanced.
        _applicationDownloadManager.addFragmentDownloadManager(_collectionDownloadManager);
        _backStackManager = new BackStackManager();
        _navController = new NavigationController(_backStackManager);
        _bindingService.postConstruct(this);
        _navController.postConstruct(this);

        _meteringDwellManager = controllerFactory.createMeteringDwellManager(this, _scrollPositionManager);
    }

    public CollectionActivity getActivity()
    {
        return _activity;
    }

    public CollectionFragment getFragment()
    {
        return _fragment;
    }

    public OverlayBindingActionService getOverlayBindingActionService()
    {
        return _bindingService;
    }

    public CollectionDownloadManager getCollectionDownloadManager()
    {
        return _collectionDownloadManager;
    }

    public NavigationController getNavigationController()
    {
        return _navController;
    }

    public MeteringDwellManager getMeteringDwellManager()
    {
        return _meteringDwellManager;
    }

    public CollectionScrollPositionManager getScrollPositionManager()
    {
        return _scrollPositionManager;
    }

    /** Returns the collection element being displayed in this context */
    public CollectionElement getCollectionElement()
    {
        return _collectionElement;
    }

    /**
     * Returns the collection that is represented in this context's CollectionElement.
     */
    public Collection getCollection()
    {
        // Reads the content element again on every call, unlike getDisplayedCollection, which
        // returns the value captured in the constructor.
        return (Collection) _collectionElement.getContentElement();
    }

    /**
     * Returns the collection taken from this context's CollectionElement when the context was created.
     */
    public Collection getDisplayedCollection()
    {
        return _displayedCollection;
    }

    /** Returns the publication entity for this collection */
    public UnversionedReference<Publication> getPublication()
    {
        return _publication;
    }

    /**
     * Returns the top-level CollectionElement from which the drill-in begins.
     */
    public CollectionElement getDrawerCollectionElement()
    {
        return _drawerCollectionElement;
    }

    /**
     * Returns the collection content of the top-level element from which the drill-in begins.
     *
     * Equivalent to getDrawerCollectionElement().getContentElement().
     */
    public Collection getDrawerCollection()
    {
        return (Collection) _drawerCollectionElement.getContentElement();
    }

    public HudViewController getHudViewController()
    {
        return _hudViewController;
    }

    /**
     * Returns the focus element of the current scroll position.
     */
    public CollectionElement getCollectionElementInFocus()
    {
        // Delegates to the scroll position manager, so the result follows the current scroll state
        // rather than anything stored in this context.
        return _scrollPositionManager.getScrollPosition().getFocusElement();
    }

    public void setTargetDimension(Dimension dim)
    {
        _targetDimension = dim;
    }

    /**
     * The view model is built from the collectionContext argument's element, not from this
     * context's own element. Example: the first call with a VideoOverlay creates a
     * VideoOverlayViewModel and stores it, and a second call with an equal overlay returns that
     * same instance.
     */
    public AbstractContentViewModel<?> getOverlay(CollectionContext collectionContext, DynamicContentContext contentContext, Overlay overlay)
    {
        synchronized (_currentOverlays)
        {
            AbstractContentViewModel<?> ret = _currentOverlays.get(overlay);
            if (ret == null)
            {
                if (overlay instanceof VideoOverlay)
                {
                    ret = new VideoOverlayViewModel((VideoOverlay) overlay, contentContext.getDynamicContent(), collectionContext.getCollectionElement());
                    _currentOverlays.put(overlay, ret);
                }
                else
                {
                    // Non-video overlays are neither built nor cached, so every call for them
                    // returns null and callers must handle that.
                    return null;
                }
            }

            return ret;
        }
    }

    /**
     * Purges the downloads first, then unregisters the manager from the application download
     * manager (undoing the constructor's registration), then shuts down scroll tracking.
     */
    public void onDestroy()
    {
        _collectionDownloadManager.purgeAndDestroy();
        _applicationDownloadManager.removeFragmentDownloadManager(_collectionDownloadManager);
        _scrollPositionManager.onDestroy();
    }

    /**
     * Returns true if this is the top-level CollectionElement
     */
    public boolean isTopLevelElement()
    {
        // Compares references, not equals, so a different but equal element instance does not
        // count as top-level.
        return _drawerCollectionElement == _collectionElement;
    }

}
