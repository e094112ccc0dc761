/*
 * Models a collection entity: a ContentElement with search flags, reading position, open-to mode,
 * the href of its elements and the id of its layout. updateWith keeps these in step with
 * delivery-service descriptors. The elements themselves are not fields: getChunks creates an
 * IChunkList once, through the EntityFactory, and loadMoreElements starts operations that fill its
 * chunks. Refreshes and page loads reuse an operation that is already running instead of starting
 * a second one. Plain attributes sit behind the entity's read/write locks, while chunk creation
 * and load starts are serialized on a separate chunk lock.
 */
package br.com.normerio.revboaformanoandroid3.model;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.factory.EntityFactory;
import br.com.normerio.revboaformanoandroid3.model.vo.CollectionDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.EntityDescriptor;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.collection.CollectionLoadMoreElementsOperation;
import br.com.normerio.revboaformanoandroid3.operation.refresh.CollectionRefreshOperation;
import br.com.normerio.revboaformanoandroid3.operation.refresh.EntityRefreshOperation;
import br.com.normerio.revboaformanoandroid3.persistence.PersistenceManager;
import br.com.normerio.revboaformanoandroid3.signal.PropertyChange;
import br.com.normerio.revboaformanoandroid3.signal.collection.ISignalingPagedChunk;
import br.com.normerio.revboaformanoandroid3.utils.EntityDeliveryServiceParser;
import br.com.normerio.revboaformanoandroid3.utils.EntityDeliveryServiceParserException;
import br.com.normerio.revboaformanoandroid3.utils.ModificationKey;

import com.j256.ormlite.field.DatabaseField;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

/**
 * A collection of content elements (articles, banners and other collections). Its elements are
 * loaded page by page into chunks.
 */
public abstract class Collection extends ContentElement<Collection> {

    /**
     * Whether a collection reopens at the element last read or at its start.
     */
    public enum ReadingPosition {
        RESET("reset"),
        RETAIN("retain");

        private final String _value;

        ReadingPosition(String value) {
            _value = value;
        }

        /**
         * Accepts either the serialized value or the constant's name, ignoring case; anything
         * else, null included, gives RETAIN. Example: "Reset" and "RESET" give RESET, and "keep"
         * gives RETAIN.
         */
        public static ReadingPosition parse(String value) {
            for (ReadingPosition position : values()) {
                if (position._value.equalsIgnoreCase(value) || position.name().equalsIgnoreCase(value)) {
                    return position;
                }
            }
            return RETAIN;
        }
    }

    /**
     * Whether a collection opened from its parent shows its browse page or its first content.
     */
    public enum OpenTo {
        BROWSE_PAGE("browsePage"),
        CONTENT_VIEW("contentView");

        private final String _value;

        OpenTo(String value) {
            _value = value;
        }

        /**
         * Matches the same way as ReadingPosition.parse: "contentview" and "CONTENT_VIEW" give
         * CONTENT_VIEW, and any other value or null falls back to BROWSE_PAGE.
         */
        public static OpenTo parse(String value) {
            for (OpenTo openTo : values()) {
                if (openTo._value.equalsIgnoreCase(value) || openTo.name().equalsIgnoreCase(value)) {
                    return openTo;
                }
            }
            return BROWSE_PAGE;
        }
    }

    @Inject
    static EntityFactory _entityFactory;

    @Inject
    static PersistenceManager _persistenceManager;

    @Inject EntityDeliveryServiceParser _entityParser;

    /*
     * SYNC
     */
    private final Object _chunksLock = new Object();
    /**
     * Null until getChunks first runs; guarded by _chunksLock, not by the entity's locks.
     */
    private IChunkList _chunks = null;

    /**
     * Counted in memory only: how often the reader opened this collection since the app started.
     */
    private final AtomicInteger _viewCount = new AtomicInteger(0);

    /*
     * ATTRIBUTES
     */
    @DatabaseField(columnName = "isSearch")
    protected boolean _isSearch;

    @DatabaseField(columnName = "searchKeyword")
    protected String _searchKeyword;

    /**
     * Kept as the raw string and parsed on each getter call, so an unknown stored value reads as
     * RETAIN instead of failing; _openTo works the same way with BROWSE_PAGE.
     */
    @DatabaseField(columnName = "readingPosition")
    protected String _readingPosition;

    @DatabaseField(columnName = "openTo")
    protected String _openTo;

    @DatabaseField(columnName = "elementsHref")
    protected String _elementsHref;

    /**
     * Row id of the Layout of the browse page; null when the collection names none.
     */
    @DatabaseField(columnName = "layoutId")
    protected String _layoutId;

    /*
     * METHODS
     */
    public Collection() {
        super();
    }

    public Collection(CollectionDescriptor desc) {
        super(desc);

        _isSearch = desc.isSearch;
        _searchKeyword = desc.searchKeyword;
        _readingPosition = desc.readingPosition;
        _openTo = desc.openTo;
        _elementsHref = desc.contentElementsHref;
        _layoutId = getLayoutId(desc);
    }

    /**
     * Returns null when the descriptor has no layout or the layout has no entity id. Otherwise
     * createId builds the id from the layout's entity id and version, and getLayout later queries
     * the Layout table with that id.
     */
    private static String getLayoutId(CollectionDescriptor desc) {
        if (desc.layout == null || desc.layout.entityId == null) {
            return null;
        }
        return createId(desc.layout.entityId, desc.layout.version);
    }

    public String getType() {
        return "Collection";
    }

    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
        return _entityParser.parseCollection(json);
    }

    @Override
    public List<PropertyChange<Collection>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {
        List<PropertyChange<Collection>> changeList = super.updateWith(key, caller, desc, true);

        if (desc instanceof CollectionDescriptor) {
            CollectionDescriptor cd = (CollectionDescriptor) desc;

            _writeLock.lock();
            try {
                // isSearch can only be switched on here: a descriptor reporting false never clears
                // a collection that is already marked as a search.
                if (cd.isSearch != _isSearch && cd.isSearch) {
                    changeList.add(new PropertyChange<Collection>(this, "isSearch", _isSearch, cd.isSearch, caller));
                    _isSearch = cd.isSearch;
                }

                if (cd.searchKeyword != null && !cd.searchKeyword.equals(_searchKeyword)) {
                    changeList.add(new PropertyChange<Collection>(this, "searchKeyword", _searchKeyword, cd.searchKeyword, caller));
                    _searchKeyword = cd.searchKeyword;
                }

                if (cd.readingPosition != null && !cd.readingPosition.equals(_readingPosition)) {
                    changeList.add(new PropertyChange<Collection>(this, "readingPosition", _readingPosition, cd.readingPosition, caller));
                    _readingPosition = cd.readingPosition;
                }

                if (cd.openTo != null && !cd.openTo.equals(_openTo)) {
                    changeList.add(new PropertyChange<Collection>(this, "openTo", _openTo, cd.openTo, caller));
                    _openTo = cd.openTo;
                }

                String elementsHref = cd.contentElementsHref;
                if (elementsHref != null && !elementsHref.equals(_elementsHref)) {
                    changeList.add(new PropertyChange<Collection>(this, "elementsHref", _elementsHref, elementsHref, caller));
                    _elementsHref = elementsHref;
                }

                // A null id, from a descriptor without a layout, keeps the current layout instead
                // of clearing it.
                String layoutId = getLayoutId(cd);
                if (layoutId != null && !layoutId.equals(_layoutId)) {
                    changeList.add(new PropertyChange<Collection>(this, "layoutId", _layoutId, layoutId, caller));
                    _layoutId = layoutId;
                }

                if (!changeList.isEmpty()) {
                    _persisted.set(false);
                }
            } finally {
                _writeLock.unlock();
            }
        }

        if (!suppressChangeSignal) {
            dispatchChanges(changeList);
        }
        return changeList;
    }

    @Override
    public boolean isSimilar(EntityDescriptor desc) {
        // A descriptor that fails the base comparison is never similar; one that is not a
        // CollectionDescriptor is judged by the base comparison alone.
        if (!super.isSimilar(desc)) {
            return false;
        }
        if (!(desc instanceof CollectionDescriptor)) {
            return true;
        }
        CollectionDescriptor cd = (CollectionDescriptor) desc;
        _readLock.lock();
        try {
            // Only reading position, open-to and elements href are compared, each through
            // equalOrUnset; the search flag, the keyword and the layout id do not affect
            // similarity.
            return equalOrUnset(cd.readingPosition, _readingPosition)
                    && equalOrUnset(cd.openTo, _openTo)
                    && equalOrUnset(cd.contentElementsHref, _elementsHref);
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Reuses a running refresh of this collection, otherwise starts a new one. A search
     * collection is refreshed with its keyword.
     */
    public EntityRefreshOperation refresh() {
        // The refresh lock makes checking and starting one step, so two callers at the same time
        // share one operation. A search collection gets the search refresh operation, which is
        // still found as a CollectionRefreshOperation on the next call.
        synchronized (_refreshLock) {
            CollectionRefreshOperation operation = getCurrentOperationOfType(CollectionRefreshOperation.class);
            if (operation == null) {
                if (isSearch()) {
                    operation = _operationFactory.createSearchRefreshOperation(this);
                } else {
                    operation = _operationFactory.createCollectionRefreshOperation(this);
                }
                startOperation(operation);
            }
            return operation;
        }
    }

    /**
     * The pages of elements loaded so far. Created on the first call.
     */
    public IChunkList getChunks() {
        // The factory is asked only once per Collection object; every later call returns the same
        // list.
        synchronized (_chunksLock) {
            if (_chunks == null) {
                _chunks = _entityFactory.getOrCreateCollectionChunks(this);
            }
            return _chunks;
        }
    }

    /**
     * The chunk that starts at the collection's first element, or null when nothing is loaded.
     */
    public ISignalingPagedChunk getLeadingChunk() {
        // Delegates to the chunk list, creating that list first if needed.
        return getChunks().getLeadingChunk();
    }

    /**
     * Loads the next or previous page of the given chunk. A load of that chunk already running is
     * reused; otherwise a new one is started.
     */
    public CollectionLoadMoreElementsOperation loadMoreElements(ISignalingPagedChunk chunk, ISignalingPagedChunk.LoadMoreOption option) {
        // Holding the chunk lock keeps two callers from both finding no load and each starting one
        // for the same chunk. Only a load-more still running is reused; a finished one, or another
        // kind of state-changing operation, does not stop a new load from starting.
        synchronized (_chunksLock) {
            Operation<?> current = chunk.getCurrentStateChangingOperation();
            if (current instanceof CollectionLoadMoreElementsOperation && !current.isDone()) {
                return (CollectionLoadMoreElementsOperation) current;
            }
            DpsLog.v(DpsLogCategory.MODEL, "Loading more elements (%s) of collection %s", option, getId());
            return startOperation(_operationFactory.createCollectionLoadMoreElementsOperation(chunk, option));
        }
    }

    public boolean isSearch() {
        _readLock.lock();
        try {
            return _isSearch;
        } finally {
            _readLock.unlock();
        }
    }

    public String getSearchKeyword() {
        _readLock.lock();
        try {
            return _searchKeyword;
        } finally {
            _readLock.unlock();
        }
    }

    public ReadingPosition getReadingPosition() {
        _readLock.lock();
        try {
            return ReadingPosition.parse(_readingPosition);
        } finally {
            _readLock.unlock();
        }
    }

    public OpenTo getOpenTo() {
        _readLock.lock();
        try {
            return OpenTo.parse(_openTo);
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * The href of the first page of this collection's elements.
     */
    public String getElementsHref() {
        _readLock.lock();
        try {
            return _elementsHref;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * The layout of the browse page, as cached or stored; null when the collection names none or
     * it was not fetched yet (CollectionDependencyHelper fetches it with the collection).
     */
    public Layout getLayout() {
        // The id is copied under the read lock and the lock is released before the query, so the
        // entity lock is never held across database access.
        String layoutId;
        _readLock.lock();
        try {
            layoutId = _layoutId;
        } finally {
            _readLock.unlock();
        }
        if (layoutId == null) {
            return null;
        }
        try {
            // The query runs under Layout's class-wide lock; a database error is logged and
            // returned as null, the same result as a collection without a layout.
            synchronized (Layout.DATABASE_LOCK) {
                return Layout.getDao().queryForId(layoutId);
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the layout of %s", getId());
            return null;
        }
    }

    /**
     * Counts one more opening of this collection and returns the new count.
     */
    public int incrementViewCount() {
        // Atomic, so it needs none of the entity locks; the first call returns 1.
        return _viewCount.incrementAndGet();
    }
}
