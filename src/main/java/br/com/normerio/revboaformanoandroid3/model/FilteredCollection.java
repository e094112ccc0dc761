/*
 * Collection entity as stored on the device. It adds pin state, download progress, last access
 * time, a storage directory of its own, and a lazily loaded content visibility record kept in a
 * separate FilteredCollectionData row. Each setter changes its column under the inherited write
 * lock, clears _persisted, and dispatches a PropertyChange after unlocking. persist writes the
 * collection row through the inherited logic and then writes the visibility row if it changed. The
 * getOrCreate methods return the running operation of a type, or a new unstarted one from the
 * factory, serialized on _refreshLock together with the inherited refresh.
 */
package br.com.normerio.revboaformanoandroid3.model;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.vo.CollectionDescriptor;
import br.com.normerio.revboaformanoandroid3.operation.pinning.ClearPinFlagsOperation;
import br.com.normerio.revboaformanoandroid3.operation.pinning.PinCollectionPagedChunksOperation;
import br.com.normerio.revboaformanoandroid3.operation.pinning.SetPinInProgressOperation;
import br.com.normerio.revboaformanoandroid3.operation.pinning.SetPinnedOperation;
import br.com.normerio.revboaformanoandroid3.operation.pinning.SetPinnedWithErrorOperation;
import br.com.normerio.revboaformanoandroid3.signal.PropertyChange;
import br.com.normerio.revboaformanoandroid3.utils.ModificationKey;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

/**
 * The stored form of a collection: the collection as the reader may see it (filtered by the
 * content visibility of the signed-in reader). It can be pinned for offline reading and its
 * downloaded files purged.
 */
@DatabaseTable
public class FilteredCollection extends Collection implements Purgeable {

    /**
     * Stored in the pinState column and changed through setPinState.
     */
    public enum PinState {
        NONE,
        PIN_IN_PROGRESS,
        PIN_IN_PROGRESS_SILENT,
        PINNED,
        PINNED_WITH_ERROR
    }

    /**
     * How much of the collection's own files (its browse page) is on disk.
     */
    public enum DownloadPart {
        NOTHING,
        DOWNLOAD_INITIATED,
        BROWSE_PAGE,
        PURGE_IN_PROGRESS
    }

    /**
     * Created on the first getDao call with Collection's statically injected PersistenceManager.
     */
    static Dao<FilteredCollection, String> _dao = null;

    /**
     * Created once and shared by all instances, under DATABASE_LOCK so that concurrent first calls
     * create only one DAO.
     */
    public static Dao<FilteredCollection, String> getDao() throws SQLException {
        synchronized (DATABASE_LOCK) {
            if (_dao == null) {
                _dao = _persistenceManager.createDao(FilteredCollection.class, "FilteredCollection");
            }
            return _dao;
        }
    }

    /**
     * Returned by getDatabaseLock, so the inherited persist and DAO creation share one monitor for
     * this table.
     */
    public static final Object DATABASE_LOCK = new Object();

    @Inject Context _context;

    /**
     * Reused while it is not done; see getOrCreatePinPagedChunksOperation.
     */
    private PinCollectionPagedChunksOperation _pinPagedChunksOperation = null;

    /**
     * Loaded on first use; null until then or when no visibility was ever stored.
     */
    private final Object _dataLock = new Object();
    /**
     * Guarded by _dataLock together with the two flags below; _dataChanged means _data holds
     * values its database row lacks.
     */
    private FilteredCollectionData _data = null;
    private boolean _hasLoadedData = false;
    private boolean _dataChanged = false;

    /*
     * ATTRIBUTES
     */
    @DatabaseField(columnName = "pinState")
    private PinState _pinState = PinState.NONE;

    @DatabaseField(columnName = "downloaded")
    private DownloadPart _downloaded = DownloadPart.NOTHING;

    @DatabaseField(columnName = "lastAccessedTime")
    private long _lastAccessedTime;

    /**
     * A random UUID for new collections; it names the directories returned by getRoot and
     * getTempRoot.
     */
    @DatabaseField(columnName = "localStorageId")
    private String _localStorageId;

    /*
     * METHODS
     */
    public FilteredCollection() {
        super();
    }

    public FilteredCollection(CollectionDescriptor desc) {
        super(desc);
        // Each descriptor-built instance gets a new UUID, so it gets its own storage directory;
        // rows read by the ORM keep their stored value.
        _localStorageId = UUID.randomUUID().toString();

        // A new collection starts with the visibility its descriptor carries; persist saves it.
        if (desc.contentVisibilityResponse != null && desc.contentVisibilityResponse.contentVisibilityMap != null) {
            _data = new FilteredCollectionData(getId(), desc.contentVisibilityResponse.contentVisibilityMap);
            _dataChanged = true;
        }
        // A new collection has nothing to load, so getData must not query.
        _hasLoadedData = true;
    }

    /**
     * Saves the collection and, when it changed, its content visibility.
     */
    @Override
    public void persist() throws SQLException {
        // The collection row is written first; if that throws, the visibility row is not written
        // and _dataChanged stays set.
        super.persist();

        synchronized (_dataLock) {
            // _dataChanged is cleared only after a successful write, so a failed write is retried
            // by the next persist.
            if (_dataChanged && _data != null) {
                _data.persist();
                _dataChanged = false;
            }
        }
    }

    /**
     * @category Persistent
     */
    @Override
    protected Dao<Collection, String> getInternalDao() throws SQLException {
        // The double cast turns the FilteredCollection DAO into the Dao<Collection, String> that
        // the inherited persist and postConstruct expect.
        return (Dao<Collection, String>) (Dao<?, String>) getDao();
    }

    /**
     * @category Persistent
     */
    @Override
    protected Object getDatabaseLock() {
        return DATABASE_LOCK;
    }

    /*
     * PINNING
     */
    public boolean isPinStateSet(PinState state) {
        _readLock.lock();
        try {
            return _pinState == state;
        } finally {
            _readLock.unlock();
        }
    }

    public PinState getPinState() {
        _readLock.lock();
        try {
            return _pinState;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * A call with the current state returns without marking the row unsaved or dispatching;
     * otherwise the change is dispatched after the write lock is released.
     */
    public void setPinState(ModificationKey key, Object caller, PinState state) {
        checkKey(key);
        PinState old;
        _writeLock.lock();
        try {
            old = _pinState;
            if (old == state) {
                return;
            }
            _pinState = state;
            _persisted.set(false);
        } finally {
            _writeLock.unlock();
        }
        List<PropertyChange<Collection>> changeList = new ArrayList<PropertyChange<Collection>>();
        changeList.add(new PropertyChange<Collection>(this, "pinState", old, state, caller));
        dispatchChanges(changeList);
    }

    public SetPinInProgressOperation getOrCreateSetPinInProgressOperation(boolean silent) {
        // Returns the running SetPinInProgressOperation if there is one, and then silent is
        // ignored; a new operation is created but not started here.
        synchronized (_refreshLock) {
            SetPinInProgressOperation op = getCurrentOperationOfType(SetPinInProgressOperation.class);
            return op != null ? op : _operationFactory.createSetCollectionPinInProgressOperation(this, silent);
        }
    }

    /**
     * The paged-chunks operation does not change state, so it is never this collection's current
     * operation; the last one created is kept here instead.
     */
    public PinCollectionPagedChunksOperation getOrCreatePinPagedChunksOperation() {
        synchronized (_refreshLock) {
            // A finished operation is replaced, and an unfinished one is shared by all callers.
            if (_pinPagedChunksOperation == null || _pinPagedChunksOperation.isDone()) {
                _pinPagedChunksOperation = _operationFactory.createPinCollectionPagedChunksOperation(this);
            }
            return _pinPagedChunksOperation;
        }
    }

    /**
     * Same reuse rule as getOrCreateSetPinInProgressOperation, here and in the two methods below.
     */
    public SetPinnedOperation getOrCreateSetPinnedOperation() {
        synchronized (_refreshLock) {
            SetPinnedOperation op = getCurrentOperationOfType(SetPinnedOperation.class);
            return op != null ? op : _operationFactory.createSetCollectionPinnedOperation(this);
        }
    }

    public SetPinnedWithErrorOperation getOrCreateSetPinnedWithErrorOperation() {
        synchronized (_refreshLock) {
            SetPinnedWithErrorOperation op = getCurrentOperationOfType(SetPinnedWithErrorOperation.class);
            return op != null ? op : _operationFactory.createSetCollectionPinnedWithErrorOperation(this);
        }
    }

    public ClearPinFlagsOperation getOrCreateClearPinFlagsOperation() {
        synchronized (_refreshLock) {
            ClearPinFlagsOperation op = getCurrentOperationOfType(ClearPinFlagsOperation.class);
            return op != null ? op : _operationFactory.createClearPinFlagsOperation(this);
        }
    }

    /*
     * CONTENT VISIBILITY
     */
    private FilteredCollectionData getData() {
        synchronized (_dataLock) {
            // _hasLoadedData is set before the query, so a failed or empty lookup is not retried
            // and _data stays null, which makes every element visible.
            if (!_hasLoadedData) {
                _hasLoadedData = true;
                try {
                    // The lock order is _dataLock, then FilteredCollectionData.DATABASE_LOCK;
                    // persist takes them in the same order when it saves _data.
                    synchronized (FilteredCollectionData.DATABASE_LOCK) {
                        _data = FilteredCollectionData.getDao().queryForId(getId());
                    }
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the content visibility of %s", getId());
                }
            }
            return _data;
        }
    }

    /**
     * Keeps which elements the reader may see (entityId -> visible); persist saves it. A null map
     * makes every element visible.
     */
    public void setContentVisibilityMap(ModificationKey key, Object caller, Map<String, Boolean> contentVisibilityMap) {
        checkKey(key);
        Map<String, Boolean> old;
        synchronized (_dataLock) {
            FilteredCollectionData data = getData();
            // old is the previous map, or null when no visibility record exists.
            old = data != null ? data.getContentVisibilityMap() : null;
            if (data == null) {
                // With no record and no map, there is nothing to store or report.
                if (contentVisibilityMap == null) {
                    return;
                }
                _data = new FilteredCollectionData(getId(), contentVisibilityMap);
            } else {
                // For an existing record, a null map clears it to an empty map. The change is
                // reported even when the new map equals the old one.
                data.setContentVisibilityMap(contentVisibilityMap);
            }
            _dataChanged = true;
        }
        List<PropertyChange<Collection>> changeList = new ArrayList<PropertyChange<Collection>>();
        changeList.add(new PropertyChange<Collection>(this, "contentVisibility", old, contentVisibilityMap, caller));
        // Dispatched outside _dataLock; the next persist saves the record itself.
        dispatchChanges(changeList);
    }

    /**
     * True unless the stored content visibility hides the element.
     */
    public boolean isElementVisible(String entityId) {
        // Example: with a stored map {a=false}, isElementVisible("a") is false and
        // isElementVisible("b") is true; with no record, both are true.
        FilteredCollectionData data = getData();
        return data == null || data.isVisible(entityId);
    }

    /*
     * DOWNLOAD / PURGE
     */
    public void setDownloaded(ModificationKey key, DownloadPart part) {
        checkKey(key);
        DownloadPart old;
        _writeLock.lock();
        try {
            old = _downloaded;
            if (old == part) {
                return;
            }
            _downloaded = part;
            _persisted.set(false);
        } finally {
            _writeLock.unlock();
        }
        // No caller is passed here, unlike in setPinState.
        dispatchChanges(PropertyChange.createList(this, "downloaded", old, part));
    }

    @Override
    public long getLastAccessedTime() {
        _readLock.lock();
        try {
            return _lastAccessedTime;
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public void setLastAccessedTime(ModificationKey key, long lastAccessedTime) {
        // Marks the row unsaved only when the time differs, and dispatches no change.
        checkKey(key);
        _writeLock.lock();
        try {
            if (_lastAccessedTime != lastAccessedTime) {
                _lastAccessedTime = lastAccessedTime;
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
    }

    public String getLocalStorageId() {
        return _localStorageId;
    }

    @Override
    public File getTempRoot() {
        // Example: with _localStorageId "u1", this is <files dir>/temp/collections/u1, and getRoot
        // gives <files dir>/collections/u1.
        return new File(_context.getFilesDir(), "temp" + File.separator + "collections" + File.separator + _localStorageId);
    }

    @Override
    public File getRoot() {
        return new File(_context.getFilesDir(), "collections" + File.separator + _localStorageId);
    }
}
