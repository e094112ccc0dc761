/*
 * Base for the controllers of a collection's elements. It keeps the element, its index among the
 * viewable elements and its distance from the focus element, and turns distance changes into
 * lifecycle states that subclasses handle in onLifecycleStateChanged. The view is built lazily
 * through createView, and destroy hands off to onDestroy, which subclasses extend.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.controller;

import br.com.normerio.revboaformanoandroid3.collectionview.CollectionContext;
import br.com.normerio.revboaformanoandroid3.collectionview.view.EntityView;
import br.com.normerio.revboaformanoandroid3.content.delegates.IContentLifecycle;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;

/**
 * Controls the view of one element of the displayed collection; its lifecycle state follows its
 * distance from the focus element (0 IN_VIEW, 1 NEAR, further FAR). All methods run on the UI
 * thread.
 */
public abstract class AbstractEntityViewController implements IContentLifecycle {
    protected final CollectionContext _collectionContext;
    protected final CollectionElement _collectionElement;
    /**
     * ArticleViewController reads this to show a retry message, instead of starting a download,
     * for content that is not yet installed.
     */
    protected final boolean _suppressNewDownloads;

    private int _distanceFromFocusElement;
    /**
     * Set by the owner and may change while the controller lives; subclasses read it, e.g. when
     * requesting a download.
     */
    private int _viewableElementIndex;
    private LifecycleState _lifecycleState;
    private EntityView _view;
    private boolean _destroyed = false;

    protected AbstractEntityViewController(CollectionContext collectionContext,
                                           CollectionElement collectionElement,
                                           int distanceFromFocusElement,
                                           int viewableElementIndex,
                                           boolean suppressNewDownloads) {
        _collectionContext = collectionContext;
        _collectionElement = collectionElement;
        _distanceFromFocusElement = distanceFromFocusElement;
        _viewableElementIndex = viewableElementIndex;
        _suppressNewDownloads = suppressNewDownloads;
        // The initial state is set directly, so onLifecycleStateChanged is not called for it;
        // subclasses must act on it themselves, as ArticleViewController does in createView.
        _lifecycleState = LifecycleState.forDistance(distanceFromFocusElement);
    }

    public CollectionContext getCollectionContext() {
        return _collectionContext;
    }

    public CollectionElement getCollectionElement() {
        return _collectionElement;
    }

    public int getViewableElementIndex() {
        return _viewableElementIndex;
    }

    public void setViewableElementIndex(int viewableElementIndex) {
        _viewableElementIndex = viewableElementIndex;
    }

    public int getDistanceFromFocusElement() {
        return _distanceFromFocusElement;
    }

    public void setDistanceFromFocusElement(int distanceFromFocusElement) {
        // The distance is stored even when the state stays the same; e.g. moving from 2 to 3 keeps
        // FAR and calls nothing, but getDistanceFromFocusElement then returns 3.
        _distanceFromFocusElement = distanceFromFocusElement;
        setLifecycleState(LifecycleState.forDistance(distanceFromFocusElement));
    }

    @Override
    public LifecycleState getLifecycleState() {
        return _lifecycleState;
    }

    @Override
    public void setLifecycleState(LifecycleState state) {
        final LifecycleState old = _lifecycleState;
        // Once the controller is destroyed its state is frozen, so late distance updates from the
        // owner reach no subclass.
        if (old == state || _destroyed) {
            return;
        }
        _lifecycleState = state;
        DpsLog.v(DpsLogCategory.VIEW_CONTROLLER, "%s of %s: %s -> %s", getClass().getSimpleName(),
                _collectionElement.getId(), old, state);
        onLifecycleStateChanged(old, state);
    }

    /**
     * The controller's view, created on the first call.
     */
    public EntityView getView() {
        if (_view == null) {
            _view = createView();
        }
        return _view;
    }

    /**
     * True once getView() created the view.
     */
    public boolean hasView() {
        return _view != null;
    }

    /**
     * Lets the controller consume back (for example to close a panel). False by default.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Releases the controller when its page goes away; it must not be used afterwards.
     */
    public void destroy() {
        // The guard relies on onDestroy setting _destroyed; a subclass override that skips
        // super.onDestroy() would run its cleanup again on every destroy call.
        if (!_destroyed) {
            onDestroy();
        }
    }

    /**
     * Releases the controller's listeners and resources. Subclasses override it and call
     * super.onDestroy().
     */
    public void onDestroy() {
        // Subclasses that call super first, as ArticleViewController does, are already marked
        // destroyed while they release resources, so callbacks that check isDestroyed stop at
        // once.
        _destroyed = true;
    }

    public boolean isDestroyed() {
        return _destroyed;
    }

    protected abstract EntityView createView();

    protected void onLifecycleStateChanged(LifecycleState oldState, LifecycleState newState) {
    }
}
