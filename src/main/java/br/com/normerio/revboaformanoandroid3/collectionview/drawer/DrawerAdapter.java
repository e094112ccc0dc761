/*
 * Feeds a RecyclerView with the navigation drawer's rows, kept in _items: one row per viewable
 * element of the context's drawer collection, a divider, an optional Sign In or Sign Out row, and
 * Settings. setCollectionContext subscribes to the scroll position, the authentication model, and
 * the drawer collection's chunk list and chunks. Each signal posts rebuildItems and/or
 * updateSelection to the UI thread. rebuildItems also asks the last chunk to load more, so the
 * list grows page by page until it is complete. Taps arrive through onItemChosen and go to the
 * NavigationController, the authentication model or SettingsActivity.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.drawer;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import br.com.normerio.revboaformanoandroid3.R;
import br.com.normerio.revboaformanoandroid3.auth.AuthenticationModel;
import br.com.normerio.revboaformanoandroid3.auth.NativeAuthenticationFragment;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeCustomization;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionActivity;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionContext;
import br.com.normerio.revboaformanoandroid3.collectionview.controller.CollectionScrollPositionManager;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.entitlement.EntitlementHelper;
import br.com.normerio.revboaformanoandroid3.library.settings.SettingsActivity;
import br.com.normerio.revboaformanoandroid3.model.ChunkElementsAddedData;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.CollectionScrollPosition;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.model.IChunkList;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.signal.PropertyChange;
import br.com.normerio.revboaformanoandroid3.signal.Signal;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;
import br.com.normerio.revboaformanoandroid3.signal.collection.ISignalingPagedChunk;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the navigation drawer: the top-level collection's elements, then Sign In or Sign Out
 * when the app has authentication, then Settings.
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerItemHolder> implements DrawerItemHolder.OnItemChosenListener {

    /**
     * Tag under which the native sign-in dialog is shown in the activity's fragment manager.
     */
    private static final String AUTHENTICATION_DIALOG_TAG = "authentication";

    /**
     * Divider rows use their own layout; all other rows share the text layout and are told apart
     * in onBindViewHolder by item type.
     */
    private static final int VIEW_TYPE_TEXT = 0;
    private static final int VIEW_TYPE_DIVIDER = 1;

    private final Context _context;
    private final ThreadUtils _threadUtils;
    private final AuthenticationModel _authModel;
    /**
     * Holds the drawer element whose row is highlighted; updateSelection compares it by reference.
     */
    private final Selector<CollectionElement> _selector;
    private final int _selectedBackgroundColor;

    private final List<DrawerMenuItem> _items = new ArrayList<DrawerMenuItem>();
    /**
     * Every chunk that carries _elementsAddedHandler, kept so each one is subscribed once and can
     * be unsubscribed later.
     */
    private final List<ISignalingPagedChunk> _observedChunks = new ArrayList<ISignalingPagedChunk>();
    private CollectionContext _collectionContext;
    /**
     * The drawer collection's chunk list, remembered so stopObservingChunks detaches
     * _chunkMergedHandler from the same list it was added to.
     */
    private IChunkList _observedChunkList;

    public DrawerAdapter(Context context, ThreadUtils threadUtils, SignalFactory signalFactory, AuthenticationModel authModel,
                         SettingsService settingsService, BackgroundExecutor executor, ChromeCustomization chromeCustomization,
                         EntitlementHelper entitlementHelper) {
        _context = context;
        _threadUtils = threadUtils;
        _authModel = authModel;
        _selector = new Selector<CollectionElement>(signalFactory);
        _selectedBackgroundColor = ContextCompat.getColor(context, R.color.drawer_selected_background);
        // With no context yet, this yields only the Sign In row (when authentication exists) and
        // Settings.
        rebuildItems();
    }

    /**
     * Shows the drawer collection of the context and follows the context's focus element and the
     * sign-in state. Null stops following them.
     */
    public void setCollectionContext(CollectionContext context) {
        // Handlers are removed from the previous context before the new one is attached, so the
        // adapter never reacts to the old context's changes or receives a change twice.
        if (_collectionContext != null) {
            _collectionContext.getScrollPositionManager().getPositionChangedSignal().remove(_positionChangedHandler);
            _authModel.getChangedSignal().remove(_authChangedHandler);
        }
        // Runs even when there was no context before, clearing any leftover chunk subscriptions.
        stopObservingChunks();
        _collectionContext = context;
        if (context != null) {
            _authModel.getChangedSignal().add(_authChangedHandler);
            context.getScrollPositionManager().getPositionChangedSignal().add(_positionChangedHandler);
            _observedChunkList = context.getDrawerCollection().getChunks();
            _observedChunkList.getChunkMergedSignal().add(_chunkMergedHandler);
        }
        rebuildItems();
        updateSelection();
    }

    /**
     * The position of the selected row, or -1 when no row is selected.
     */
    public int getSelectedIndex() {
        final CollectionElement selection = _selector.getSelection();
        if (selection == null) {
            return -1;
        }
        // Only element rows are searched, using equals; for example, rows [A, B, divider,
        // Settings] with B selected give 1.
        for (int i = 0; i < _items.size(); ++i) {
            if (_items.get(i).type == DrawerMenuItem.ItemType.COLLECTION_ELEMENT && selection.equals(_items.get(i).extra)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return _items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return _items.get(position).type == DrawerMenuItem.ItemType.DIVIDER ? VIEW_TYPE_DIVIDER : VIEW_TYPE_TEXT;
    }

    @Override
    public DrawerItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final int layout = viewType == VIEW_TYPE_DIVIDER ? R.layout.drawer_divider : R.layout.drawer_item;
        return new DrawerItemHolder(inflater.inflate(layout, parent, false), this);
    }

    @Override
    public void onBindViewHolder(DrawerItemHolder holder, int position) {
        final DrawerMenuItem item = _items.get(position);
        switch (item.type) {
            case COLLECTION_ELEMENT:
                final CollectionElement element = (CollectionElement) item.extra;
                holder.bind(getTitle(element), _selector.isSelected(element), _selectedBackgroundColor);
                break;
            case SIGN_IN:
                // The same row reads Sign Out or Sign In from the current state, and onItemChosen
                // reads the same flag to decide what a tap does.
                holder.bind(_context.getString(_authModel.isSignedIn() ? R.string.menu_sign_out : R.string.menu_sign_in), false, _selectedBackgroundColor);
                break;
            case SETTINGS:
                holder.bind(_context.getString(R.string.menu_settings), false, _selectedBackgroundColor);
                break;
            // Divider rows need no binding.
            default:
                break;
        }
    }

    @Override
    public void onItemChosen(int position) {
        final DrawerMenuItem item = _items.get(position);
        DpsLog.d(DpsLogCategory.DRAWER, "Drawer item chosen: %s", item.type);
        switch (item.type) {
            case COLLECTION_ELEMENT:
                openElement((CollectionElement) item.extra);
                break;
            case SIGN_IN:
                if (_authModel.isSignedIn()) {
                    _authModel.signOut();
                } else {
                    showSignIn();
                }
                // The drawer closes whether the reader signed out or opened the sign-in dialog.
                closeDrawer();
                break;
            case SETTINGS:
                closeDrawer();
                _context.startActivity(new Intent(_context, SettingsActivity.class));
                break;
            default:
                break;
        }
    }

    private void openElement(CollectionElement element) {
        if (_collectionContext == null) {
            return;
        }
        // The row is highlighted before navigating so the change shows at once; updateSelection
        // later corrects it from the new scroll position.
        _selector.setSelection(element);
        notifyDataSetChanged();
        closeDrawer();
        // The drawer element is passed as owner. The choice is therefore scrolled to when the
        // top-level collection is shown, and otherwise opened in the top-level activity with
        // CLEAR_TOP.
        _collectionContext.getNavigationController().openElement(_collectionContext.getDrawerCollectionElement(), element);
    }

    private void showSignIn() {
        if (_collectionContext == null) {
            return;
        }
        // Only native sign-in is offered from here; with a web view setup the tap logs a warning
        // and does nothing.
        if (_authModel.isAuthenticationUsingWebView()) {
            DpsLog.w(DpsLogCategory.DRAWER, "Web view sign-in is not part of this app");
            return;
        }
        new NativeAuthenticationFragment().show(_collectionContext.getActivity().getSupportFragmentManager(), AUTHENTICATION_DIALOG_TAG);
    }

    private void closeDrawer() {
        if (_collectionContext != null) {
            _collectionContext.getActivity().getDrawerLayout().closeDrawer();
        }
    }

    /**
     * The drawer's rows from the loaded, viewable elements of the drawer collection. The drawer
     * lists all of them, so its pages are loaded one after the other (a running load is reused).
     */
    private void rebuildItems() {
        _items.clear();
        if (_collectionContext != null) {
            final Collection drawerCollection = _collectionContext.getDrawerCollection();
            ISignalingPagedChunk lastChunk = null;
            // Every chunk seen is observed, so newly loaded elements of any page trigger a
            // rebuild.
            for (ISignalingPagedChunk chunk : drawerCollection.getChunks().getChunks()) {
                observeChunk(chunk);
                for (CollectionElement element : chunk.getViewableElements()) {
                    _items.add(new DrawerMenuItem(DrawerMenuItem.ItemType.COLLECTION_ELEMENT, element));
                }
                lastChunk = chunk;
            }
            // Only the last chunk asks for NEXT. When its elements arrive, the added signal
            // rebuilds the list, which asks again, until canLoadMore is false.
            if (lastChunk != null && lastChunk.canLoadMore(ISignalingPagedChunk.LoadMoreOption.NEXT)) {
                lastChunk.loadMore(ISignalingPagedChunk.LoadMoreOption.NEXT);
            }
            // The divider only separates elements from the other rows and is never the first row
            // of an empty drawer.
            if (!_items.isEmpty()) {
                _items.add(new DrawerMenuItem(DrawerMenuItem.ItemType.DIVIDER));
            }
        }
        if (_authModel.hasAuthentication()) {
            _items.add(new DrawerMenuItem(DrawerMenuItem.ItemType.SIGN_IN));
        }
        _items.add(new DrawerMenuItem(DrawerMenuItem.ItemType.SETTINGS));
        notifyDataSetChanged();
    }

    /**
     * The selected row follows the element shown: the focus element when it is a drawer element
     * (in the top-level collection), otherwise the drawer element the shown collection is.
     */
    private void updateSelection() {
        CollectionElement selection = null;
        if (_collectionContext != null) {
            final CollectionScrollPosition position = _collectionContext.getScrollPositionManager().getScrollPosition();
            final CollectionElement shown = position != null ? position.getFocusElement() : null;
            // Example: in the top-level collection with a drawer element in focus, that element is
            // selected. Inside a collection opened from the drawer, that collection's own element
            // is selected. Otherwise no row is.
            if (isDrawerElement(shown)) {
                selection = shown;
            } else if (isDrawerElement(_collectionContext.getCollectionElement())) {
                selection = _collectionContext.getCollectionElement();
            }
        }
        // Reference comparison: the list is redrawn only when the highlighted element actually
        // changes, not on every position change.
        if (selection != _selector.getSelection()) {
            _selector.setSelection(selection);
            notifyDataSetChanged();
        }
    }

    private boolean isDrawerElement(CollectionElement element) {
        if (element == null || element.getCollection() == null) {
            return false;
        }
        // Membership is decided by the entity id of the element's collection, so another instance
        // of the drawer collection still matches; a null id matches nothing.
        final String drawerEntityId = _collectionContext.getDrawerCollection().getEntityId();
        return drawerEntityId != null && drawerEntityId.equals(element.getCollection().getEntityId());
    }

    private static String getTitle(CollectionElement element) {
        final ContentElement<?> content = element.getContentElement();
        final String title = content.getTitle();
        // Falls back to the entity name when the content has no title.
        return title != null ? title : content.getName();
    }

    private void observeChunk(ISignalingPagedChunk chunk) {
        // contains uses the chunk's equals, so observing the same chunk twice adds the handler
        // only once.
        if (!_observedChunks.contains(chunk)) {
            _observedChunks.add(chunk);
            chunk.getElementsAddedSignal().add(_elementsAddedHandler);
        }
    }

    private void stopObservingChunks() {
        for (ISignalingPagedChunk chunk : _observedChunks) {
            chunk.getElementsAddedSignal().remove(_elementsAddedHandler);
        }
        _observedChunks.clear();
        if (_observedChunkList != null) {
            _observedChunkList.getChunkMergedSignal().remove(_chunkMergedHandler);
            _observedChunkList = null;
        }
    }

    private void rebuildOnUiThread() {
        // Rebuilds run on the UI thread because _items backs the RecyclerView, which reads it
        // there.
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rebuildItems();
                updateSelection();
            }
        });
    }

    private final Signal.Handler<ChunkElementsAddedData> _elementsAddedHandler = new Signal.Handler<ChunkElementsAddedData>() {
        @Override
        public void onDispatch(ChunkElementsAddedData data) {
            rebuildOnUiThread();
        }
    };

    private final Signal.Handler<PropertyChange<IChunkList>> _chunkMergedHandler = new Signal.Handler<PropertyChange<IChunkList>>() {
        @Override
        public void onDispatch(PropertyChange<IChunkList> change) {
            // The chunk merged away is the property's old value; on the UI thread it stops being
            // observed, and the rows are rebuilt from the list's current chunks.
            final ISignalingPagedChunk gone = (ISignalingPagedChunk) change.getOldValue();
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // remove returns false for a chunk that was never observed, so the handler is
                    // only removed from chunks that had it.
                    if (_observedChunks.remove(gone)) {
                        gone.getElementsAddedSignal().remove(_elementsAddedHandler);
                    }
                    rebuildItems();
                    updateSelection();
                }
            });
        }
    };

    private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _positionChangedHandler = new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>() {
        @Override
        public void onDispatch(PropertyChange<CollectionScrollPositionManager> change) {
            // A position change only moves the highlight; the rows themselves stay.
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateSelection();
                }
            });
        }
    };

    private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _authChangedHandler = new Signal.Handler<List<PropertyChange<AuthenticationModel>>>() {
        @Override
        public void onDispatch(List<PropertyChange<AuthenticationModel>> changes) {
            for (PropertyChange<AuthenticationModel> change : changes) {
                final String name = change.getPropertyName();
                // Only changes to the sign-in state or to whether authentication exists alter
                // rows; returning after the first match means one batch causes at most one
                // rebuild.
                if ("isSignedIn".equals(name) || "hasAuthentication".equals(name)) {
                    rebuildOnUiThread();
                    return;
                }
            }
        }
    };
}
