/*
 * Keeps one unbroken run of a collection's elements, both in memory and as an ORMLite row,
 * together with the page hrefs needed to grow the run in either direction. CollectionChunks fills
 * it through setLoaded or setContent, then calls persist and dispatchElementsAdded. Readers only
 * ever get copies of the element list, taken under this object's monitor. getPageHref decides
 * whether more can be loaded: the empty leading chunk points at the collection's first page, a
 * known total stops the forward direction, and a chunk at index zero has no previous page.
 * postConstruct must run before the elements-added signal is used.
 */
package br.com.normerio.revboaformanoandroid3.model;

import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationOwnerDelegate;
import br.com.normerio.revboaformanoandroid3.operation.collection.CollectionLoadMoreElementsOperation;
import br.com.normerio.revboaformanoandroid3.persistence.PersistenceManager;
import br.com.normerio.revboaformanoandroid3.persistence.Persistent;
import br.com.normerio.revboaformanoandroid3.signal.Signal;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;
import br.com.normerio.revboaformanoandroid3.signal.collection.ISignalingPagedChunk;
import br.com.normerio.revboaformanoandroid3.utils.ModificationKey;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import java.sql.SQLException;

/**
 * ORMLite table for one chunk of a collection: the run of elements from startIndex on, and the
 * hrefs of the pages before and after it. The elements themselves are CollectionElement rows of
 * the same collection whose index falls in the run; CollectionChunks loads and changes them.
 */
@DatabaseTable
public class PagedChunk implements ISignalingPagedChunk, Persistent {

    @Inject
    static PersistenceManager _persistenceManager;
    @Inject
    static SignalFactory _signalFactory;

    /**
     * Created on the first getDao call and then shared by every chunk; it needs
     * _persistenceManager to have been injected by then.
     */
    static Dao<PagedChunk, String> _dao = null;

    public static Dao<PagedChunk, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(PagedChunk.class, "PagedChunk");
        }
        return _dao;
    }

    /*
     * ATTRIBUTES
     */
    @DatabaseField(columnName = "id", id = true)
    private String _id;

    /**
     * Ties the row to its collection; the column is indexed so rows can be looked up by
     * collection.
     */
    @DatabaseField(columnName = "collectionId", index = true)
    private String _collectionId;

    @DatabaseField(columnName = "startIndex")
    private int _startIndex;

    /**
     * Reset to _elements.size() whenever content is set, so the row records how many elements the
     * run covers; the elements themselves are not stored in this row.
     */
    @DatabaseField(columnName = "elementCount")
    private int _elementCount;

    /**
     * The collection's element count reported by the service, -1 while unknown.
     */
    @DatabaseField(columnName = "totalSize")
    private int _totalSize = -1;

    @DatabaseField(columnName = "previousPageHref")
    private String _previousPageHref;

    @DatabaseField(columnName = "nextPageHref")
    private String _nextPageHref;

    /*
     * OTHERS
     */
    private Collection _collection;

    /**
     * Element i has collection index _startIndex + i, as getEndIndex assumes; guarded by this
     * object's monitor and handed out only as copies.
     */
    private final List<CollectionElement> _elements = new ArrayList<CollectionElement>();

    /**
     * False only for the empty leading chunk of a collection nothing was loaded for yet; its next
     * page is the collection's first page.
     */
    private boolean _hasLoadedPage;

    /**
     * Holds the operations registered against this chunk; the OperationOwner methods below forward
     * to it.
     */
    private final OperationOwnerDelegate _operationOwner = new OperationOwnerDelegate(this);

    private SignalFactory.SignalImpl<ChunkElementsAddedData> _elementsAddedSignal;

    /**
     * Makes shouldPostConstruct answer true only until postConstruct has run once.
     */
    private final AtomicBoolean _postConstructed = new AtomicBoolean(false);

    /*
     * METHODS
     */
    public PagedChunk() {
        // Rows in the table hold at least one loaded page.
        _hasLoadedPage = true;
    }

    /**
     * The empty leading chunk of a collection.
     */
    PagedChunk(Collection collection) {
        // A fresh random id, because the leading chunk has no row yet; persist later stores it
        // under this id.
        _id = UUID.randomUUID().toString();
        _collection = collection;
        _collectionId = collection.getId();
        _startIndex = 0;
        // Marks the chunk as unloaded, so getPageHref(NEXT) returns the collection's elements
        // href.
        _hasLoadedPage = false;
    }

    /**
     * @category Persistent
     */
    @Override
    public boolean shouldPostConstruct() {
        return !_postConstructed.get();
    }

    /**
     * @category Persistent
     */
    @Override
    public void postConstruct() {
        _postConstructed.set(true);
        // Until this runs _elementsAddedSignal is null, so dispatchElementsAdded and
        // getElementsAddedSignal depend on post-construction.
        _elementsAddedSignal = _signalFactory.createSignal();
    }

    /**
     * Called by CollectionChunks for a row read from the table.
     */
    synchronized void setLoaded(Collection collection, List<CollectionElement> elements) {
        _collection = collection;
        // Replaces the content outright; for example, 20 stored elements give an element count of
        // 20.
        _elements.clear();
        _elements.addAll(elements);
        _elementCount = _elements.size();
    }

    /**
     * Called by CollectionChunks, under its lock, when a page was added or a neighbour absorbed.
     */
    synchronized void setContent(int startIndex, List<CollectionElement> elements, String previousPageHref, String nextPageHref, int totalSize) {
        _startIndex = startIndex;
        _elements.clear();
        _elements.addAll(elements);
        _elementCount = _elements.size();
        _previousPageHref = previousPageHref;
        _nextPageHref = nextPageHref;
        // A negative total means unknown and keeps the last known value; for example, passing -1
        // after a page reported 57 leaves 57.
        if (totalSize >= 0) {
            _totalSize = totalSize;
        }
        // Any content set counts as a loaded page, so the leading chunk stops pointing at the
        // collection's first page.
        _hasLoadedPage = true;
    }

    void persist() throws SQLException {
        // Inserts the row the first time, as for a leading chunk, and updates it afterwards, keyed
        // by _id.
        getDao().createOrUpdate(this);
    }

    void delete() throws SQLException {
        getDao().deleteById(_id);
    }

    void dispatchElementsAdded() {
        // Requires postConstruct to have created the signal.
        _elementsAddedSignal.dispatch(new ChunkElementsAddedData(this));
    }

    String getId() {
        return _id;
    }

    synchronized int getStartIndex() {
        return _startIndex;
    }

    /**
     * One past the index of the last element.
     */
    synchronized int getEndIndex() {
        // Example: start 40 with 20 elements gives 60, the index where the next page begins.
        return _startIndex + _elements.size();
    }

    synchronized String getPreviousPageHref() {
        return _previousPageHref;
    }

    synchronized String getNextPageHref() {
        return _nextPageHref;
    }

    /**
     * The element count stored with the row; CollectionChunks uses it to pick the chunk's elements.
     */
    synchronized int getStoredElementCount() {
        return _elementCount;
    }

    synchronized int getKnownTotalSize() {
        return _totalSize;
    }

    @Override
    public Collection getCollection() {
        return _collection;
    }

    @Override
    public synchronized List<CollectionElement> getElements() {
        // Copies under the monitor and then wraps the copy, so callers can neither see later
        // changes nor modify it.
        return Collections.unmodifiableList(new ArrayList<CollectionElement>(_elements));
    }

    @Override
    public synchronized List<CollectionElement> getElementsClone() {
        return new ArrayList<CollectionElement>(_elements);
    }

    @Override
    public synchronized List<CollectionElement> getViewableElements() {
        List<CollectionElement> viewable = new ArrayList<CollectionElement>();
        for (CollectionElement element : _elements) {
            if (element.isViewable()) {
                viewable.add(element);
            }
        }
        return Collections.unmodifiableList(viewable);
    }

    @Override
    public synchronized CollectionElement getViewableElement(int index) {
        if (index < 0) {
            return null;
        }
        // Counts only viewable elements; index 2 over [viewable, hidden, viewable, viewable]
        // returns the fourth element, and the method returns null when fewer viewable elements
        // exist.
        int viewableIndex = 0;
        for (CollectionElement element : _elements) {
            if (element.isViewable()) {
                if (viewableIndex == index) {
                    return element;
                }
                ++viewableIndex;
            }
        }
        return null;
    }

    @Override
    public synchronized int currentSize() {
        return _elements.size();
    }

    @Override
    public synchronized int currentViewableSize() {
        int count = 0;
        for (CollectionElement element : _elements) {
            if (element.isViewable()) {
                ++count;
            }
        }
        return count;
    }

    @Override
    public synchronized int totalSize() {
        // Falls back to the loaded count while the total is unknown; for example, -1 with 20
        // elements reports 20.
        return _totalSize >= 0 ? _totalSize : _elements.size();
    }

    @Override
    public boolean isComplete() {
        return !canLoadMore(LoadMoreOption.NEXT) && !canLoadMore(LoadMoreOption.PREVIOUS);
    }

    @Override
    public boolean canLoadMore(LoadMoreOption option) {
        return getPageHref(option) != null;
    }

    @Override
    public synchronized String getPageHref(LoadMoreOption option) {
        if (option == LoadMoreOption.PREVIOUS) {
            // A chunk starting at index 0 is already at the start of the collection, so its stored
            // previous href is ignored.
            return _startIndex > 0 ? _previousPageHref : null;
        }
        if (!_hasLoadedPage) {
            // Checked before the total test: an unloaded leading chunk always offers the
            // collection's first page.
            return _collection.getElementsHref();
        }
        // A known total ends the chunk even when the service still sent a next link.
        if (_totalSize >= 0 && _startIndex + _elements.size() >= _totalSize) {
            // Example: start 40, 20 elements and total 60 give 60 >= 60, so the method returns
            // null.
            return null;
        }
        return _nextPageHref;
    }

    @Override
    public CollectionLoadMoreElementsOperation loadMore(LoadMoreOption option) {
        // The collection runs the load for this chunk, so _collection must already be set, by the
        // leading-chunk constructor or by setLoaded.
        return _collection.loadMoreElements(this, option);
    }

    @Override
    public Signal<ChunkElementsAddedData> getElementsAddedSignal() {
        return _elementsAddedSignal;
    }

    /**
     * @category OperationOwner
     */
    @Override
    public Operation<?> getCurrentStateChangingOperation() {
        return _operationOwner.getCurrentStateChangingOperation();
    }

    /**
     * @category OperationOwner
     */
    @Override
    public void registerOperation(Operation<?> operation) {
        _operationOwner.registerOperation(operation);
    }

    /**
     * @category OperationOwner
     */
    @Override
    public void operationComplete(Operation<?> operation) {
        _operationOwner.operationComplete(operation);
    }

    /**
     * @category OperationOwner
     */
    @Override
    public boolean validateKey(ModificationKey key) {
        return _operationOwner.validateKey(key);
    }

    @Override
    public synchronized String toString() {
        return "PagedChunk[" + _collectionId + " " + _startIndex + ".." + (_startIndex + _elements.size()) + "]";
    }
}
