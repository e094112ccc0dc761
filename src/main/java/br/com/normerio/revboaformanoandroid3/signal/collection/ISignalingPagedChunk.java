/*
 * Contract for a paged window onto one collection. Callers read the loaded elements through
 * snapshot or copy getters and ask canLoadMore or getPageHref for each direction. They start a
 * load with loadMore and learn of the new elements through getElementsAddedSignal. As an
 * OperationOwner it holds the load operations it starts.
 */
package br.com.normerio.revboaformanoandroid3.signal.collection;

import br.com.normerio.revboaformanoandroid3.model.ChunkElementsAddedData;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.operation.OperationOwner;
import br.com.normerio.revboaformanoandroid3.operation.collection.CollectionLoadMoreElementsOperation;
import br.com.normerio.revboaformanoandroid3.signal.Signal;

import java.util.List;

/**
 * A run of consecutive elements of a collection, loaded page by page. It owns the operations that
 * load its next or previous page, and signals the elements each load adds.
 */
public interface ISignalingPagedChunk extends OperationOwner {

    /**
     * The direction of a page load, shared by canLoadMore, getPageHref and loadMore.
     */
    enum LoadMoreOption {
        NEXT,
        PREVIOUS
    }

    Collection getCollection();

    /**
     * An unmodifiable snapshot of the elements, in collection order.
     */
    List<CollectionElement> getElements();

    /**
     * A copy of the elements the caller may change.
     */
    List<CollectionElement> getElementsClone();

    /**
     * A snapshot of the elements that are viewable, in collection order.
     */
    List<CollectionElement> getViewableElements();

    /**
     * The viewable element at this index, or null when the index is outside them.
     */
    CollectionElement getViewableElement(int index);

    /**
     * Counts all loaded elements; currentViewableSize counts only the viewable ones.
     */
    int currentSize();

    int currentViewableSize();

    /**
     * The number of elements of the whole collection as the service reported it, or currentSize()
     * before any page was loaded.
     */
    int totalSize();

    /**
     * True when no page is left to load in either direction.
     */
    boolean isComplete();

    boolean canLoadMore(LoadMoreOption option);

    /**
     * The href of the page to load in that direction, or null when there is none.
     */
    String getPageHref(LoadMoreOption option);

    /**
     * Loads the next or previous page through the collection (a running load is reused).
     */
    CollectionLoadMoreElementsOperation loadMore(LoadMoreOption option);

    /**
     * Handlers receive a ChunkElementsAddedData for each load that adds elements.
     */
    Signal<ChunkElementsAddedData> getElementsAddedSignal();
}
