/*
 * Finds loaded elements of a collection by the entity name of their content, and records one as
 * the place where a collection opens. findViewableElement and createFocusPosition both walk the
 * collection's chunks in order and stop at the first match. storeFocusElement builds its position
 * through createFocusPosition and sets it on the owner at once. It then saves the owner on the
 * background executor and hands whenStored back to the UI thread.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.controller;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.CollectionScrollPosition;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.signal.collection.ISignalingPagedChunk;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Lookups over the loaded elements of a collection, and the stored focus element that a
 * collection opens at.
 */
@Singleton
public class CollectionViewUtils {
    /**
     * Stored positions are written off the UI thread; what follows runs on it again.
     */
    @Inject static BackgroundExecutor _executor;
    @Inject static ThreadUtils _threadUtils;

    @Inject
    public CollectionViewUtils() {
    }

    /**
     * The loaded, viewable element of the collection whose content has the entity name, or null.
     */
    public static CollectionElement findViewableElement(Collection collection, String entityName) {
        // With a null collection or name there is nothing to search, so null comes back without
        // walking any chunk.
        if (collection == null || entityName == null) {
            return null;
        }
        for (ISignalingPagedChunk chunk : collection.getChunks().getChunks()) {
            for (CollectionElement element : chunk.getViewableElements()) {
                // equals is called on the given name, so an element whose content has a null name
                // never matches.
                if (entityName.equals(element.getContentElement().getName())) {
                    return element;
                }
            }
        }
        return null;
    }

    /**
     * A scroll position of the collection focused on the element with focus's entity name, built
     * on the chunk that holds it; null when no loaded chunk holds it.
     */
    public static CollectionScrollPosition createFocusPosition(Collection collection, CollectionElement focus) {
        final String name = focus.getContentElement().getName();
        for (ISignalingPagedChunk chunk : collection.getChunks().getChunks()) {
            // The viewable elements are copied, so the position keeps the list as it was when the
            // match was found, even if the chunk later loads more.
            final List<CollectionElement> elements = new ArrayList<CollectionElement>(chunk.getViewableElements());
            for (int i = 0; i < elements.size(); ++i) {
                if (name != null && name.equals(elements.get(i).getContentElement().getName())) {
                    // The match index goes into all three index arguments; for example, the third
                    // viewable element of the second chunk gives 2, 2, 2 together with that second
                    // chunk.
                    return new CollectionScrollPosition(i, i, i, name, chunk, elements);
                }
            }
        }
        return null;
    }

    /**
     * Stores focus as where owner's collection opens next, saves owner in the background, then runs
     * whenStored on the UI thread; false when focus is not a loaded element of that collection.
     */
    public static boolean storeFocusElement(final CollectionElement owner, CollectionElement focus, final Runnable whenStored) {
        // The owner's content element is cast to Collection, so the owner must wrap a collection.
        final CollectionScrollPosition position = createFocusPosition((Collection) owner.getContentElement(), focus);
        if (position == null) {
            return false;
        }
        // The position is set in memory before the save starts, so the owner already carries the
        // new focus while persist is still running.
        owner.setScrollPosition(position, null, false);
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    owner.persist();
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, e, "Could not store the focus element of %s", owner.getId());
                }
                // whenStored runs whether or not persist threw, because the SQLException is only
                // logged.
                if (whenStored != null) {
                    _threadUtils.runOnUiThread(whenStored);
                }
            }
        });
        return true;
    }
}
