/*
 * Keeps one saved row per entityId that points at two versions of an entity, current and latest,
 * each stored as an id plus a class name and loaded lazily through CollectionElement.load.
 * setLatest records a newer version and setCurrentToLatest shows it; each saves the row with
 * persist and then dispatches a PropertyChange list on the changed signal. The _persisted flag
 * tracks unsaved changes: setters clear it, and persist sets it before writing under DATABASE_LOCK
 * and clears it again if the write fails. postConstruct must run before any change is dispatched,
 * since it creates the signal. checkForUpdate uses the operation-owner delegate so that only one
 * update check runs at a time.
 */
package br.com.normerio.revboaformanoandroid3.model.joins;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.Entity;
import br.com.normerio.revboaformanoandroid3.model.FilteredCollection;
import br.com.normerio.revboaformanoandroid3.model.Publication;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationFactory;
import br.com.normerio.revboaformanoandroid3.operation.OperationOwner;
import br.com.normerio.revboaformanoandroid3.operation.OperationOwnerDelegate;
import br.com.normerio.revboaformanoandroid3.operation.update.CollectionUpdateCheckOperation;
import br.com.normerio.revboaformanoandroid3.operation.update.EntityUpdateCheckOperation;
import br.com.normerio.revboaformanoandroid3.persistence.ModelObjectCache;
import br.com.normerio.revboaformanoandroid3.persistence.PersistenceManager;
import br.com.normerio.revboaformanoandroid3.persistence.Persistent;
import br.com.normerio.revboaformanoandroid3.signal.PropertyChange;
import br.com.normerio.revboaformanoandroid3.signal.Signal;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;
import br.com.normerio.revboaformanoandroid3.utils.ModificationKey;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * ORMLite row naming an entity by its entityId, across versions. It points at the version the
 * reader is shown (current) and at the newest version known (latest); the two differ while an
 * update waits to be applied. The flags tell the update checks what to do next.
 */
@DatabaseTable
public class UnversionedReference<T extends Entity> implements Persistent, OperationOwner {

    /**
     * Injected statically; getDao needs it set before its first call.
     */
    @Inject
    static PersistenceManager _persistenceManager;

    /**
     * Null until the first getDao call, then shared by every instance.
     */
    static Dao<UnversionedReference, String> _dao = null;

    /**
     * Creates the DAO on first use with the table name "UnversionedReference" and returns the same
     * one afterwards.
     */
    public static Dao<UnversionedReference, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(UnversionedReference.class, "UnversionedReference");
        }
        return _dao;
    }

    /**
     * Taken by persist, so writes from all instances run one at a time.
     */
    public static final Object DATABASE_LOCK = new Object();

    /*
     * OTHERS
     */
    @Inject OperationFactory _operationFactory;
    @Inject BackgroundExecutor _executor;
    @Inject SignalFactory _signalFactory;

    /**
     * Created in postConstruct; setLatest and setCurrentToLatest dispatch on it, so they need
     * postConstruct to have run.
     */
    private SignalFactory.SignalImpl<List<PropertyChange<UnversionedReference<T>>>> _changedSignal;

    /**
     * Receives every OperationOwner call of this reference; it is built with this instance.
     */
    private final OperationOwnerDelegate _operationOwner = new OperationOwnerDelegate(this);

    /**
     * Turns true in postConstruct, after which shouldPostConstruct returns false.
     */
    private final AtomicBoolean _postConstructed = new AtomicBoolean(false);

    /**
     * True while the row matches the database; any change clears it and persist sets it again.
     */
    private final AtomicBoolean _persisted;

    /**
     * Used only by checkForUpdate. It is taken before the instance monitor, which getCurrent takes
     * inside it.
     */
    private final Object _updateLock = new Object();

    /**
     * In-memory versions, null until a getter loads them from the stored class and id.
     */
    private T _current;
    private T _latest;

    /*
     * ATTRIBUTES
     */
    @DatabaseField(columnName = "entityId", id = true)
    private String _entityId;

    /**
     * The id and the class name are both needed to reload the current version.
     */
    @DatabaseField(columnName = "currentId")
    private String _currentId;

    @DatabaseField(columnName = "currentClass")
    private String _currentClass;

    /**
     * Same pair for the latest version; it equals the current pair until setLatest.
     */
    @DatabaseField(columnName = "latestId")
    private String _latestId;

    @DatabaseField(columnName = "latestClass")
    private String _latestClass;

    /**
     * Each flag setter below clears _persisted only when the value really changes, so setting the
     * same value triggers no write.
     */
    @DatabaseField(columnName = "tryAutoUpdate")
    private boolean _tryAutoUpdate;

    @DatabaseField(columnName = "forceAutoUpdate")
    private boolean _forceAutoUpdate;

    @DatabaseField(columnName = "tryAutoVisibilityUpdate")
    private boolean _tryAutoVisibilityUpdate;

    /**
     * When the last update check finished, in milliseconds; 0 before the first.
     */
    @DatabaseField(columnName = "updateCompletedTime")
    private long _updateCompletedTime;

    /**
     * The hash of the content-visibility answer applied to a collection with restricted content;
     * null for content visible to everyone.
     */
    @DatabaseField(columnName = "visibilityHash")
    private String _visibilityHash;

    /*
     * METHODS
     */
    public UnversionedReference() {
        // A row read back from the database already matches it, so it starts persisted.
        _persisted = new AtomicBoolean(true);
    }

    /**
     * Starts unsaved, with current and latest set to the same version; current must not be null,
     * since its id and class are read here.
     */
    public UnversionedReference(String entityId, T current) {
        _persisted = new AtomicBoolean(false);
        _entityId = entityId;
        _current = current;
        _currentId = current.getId();
        _currentClass = current.getClass().getName();
        _latest = current;
        _latestId = _currentId;
        _latestClass = _currentClass;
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
        // The flag is set first, so a second call to shouldPostConstruct returns false even if the
        // cache put below fails.
        _postConstructed.set(true);
        _changedSignal = _signalFactory.createSignal();

        // Puts this instance in the DAO's object cache under its entityId. A failure is only
        // logged, and the object stays usable.
        try {
            ((ModelObjectCache) getDao().getObjectCache()).silentPut(UnversionedReference.class, _entityId, this);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add an UnversionedReference to the ModelObjectCache");
        }
    }

    /**
     * getAndSet makes repeated or concurrent calls write once. When the write throws, the flag is
     * cleared again, so the next persist retries.
     */
    public void persist() throws SQLException {
        synchronized (DATABASE_LOCK) {
            if (_persisted.getAndSet(true)) {
                return;
            }
            try {
                getDao().createOrUpdate(this);
            } catch (SQLException e) {
                _persisted.set(false);
                throw e;
            }
        }
    }

    /**
     * Runs persist on the executor; a failure is only logged, so callers get no error.
     */
    public void backgroundPersist() {
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    persist();
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist %s", UnversionedReference.this);
                }
            }
        });
    }

    public String getEntityId() {
        return _entityId;
    }

    /**
     * The version the reader is shown.
     */
    public synchronized T getCurrent() {
        // Loads the version on first access; it stays null when no id was stored.
        if (_current == null && _currentId != null) {
            _current = load(_currentClass, _currentId);
        }
        return _current;
    }

    /**
     * The newest version known; the current one while no update was found.
     */
    public synchronized T getLatest() {
        if (_latest == null && _latestId != null) {
            _latest = load(_latestClass, _latestId);
        }
        return _latest;
    }

    /**
     * Records a newer version, saves the row and dispatches a "latest" change. The current version
     * stays until setCurrentToLatest.
     */
    public void setLatest(T latest) throws SQLException {
        T oldLatest;
        // Only the comparison and assignment hold the monitor. persist and the dispatch run after
        // it is released, so listeners run without this lock.
        synchronized (this) {
            oldLatest = getLatest();
            // Compares by identity: the same instance means no change, but a different instance of
            // the same version still counts as one.
            if (oldLatest == latest) {
                return;
            }
            _latest = latest;
            _latestId = latest.getId();
            _latestClass = latest.getClass().getName();
            // Marks the row unsaved, so the persist below writes it.
            _persisted.set(false);
        }
        DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "%s has a newer version %s", this, latest.getId());
        // Saves before dispatching, so listeners see a saved row. If persist throws, no change is
        // dispatched, though the in-memory latest is already replaced.
        persist();
        _changedSignal.dispatch(PropertyChange.createList(this, "latest", oldLatest, latest));
    }

    /**
     * Shows the latest version from now on: saves the row and dispatches a "current" change.
     */
    public void setCurrentToLatest() throws SQLException {
        T oldCurrent;
        T latest;
        synchronized (this) {
            oldCurrent = getCurrent();
            latest = getLatest();
            // Nothing to do when the current version is already the latest instance, as on a
            // second call.
            if (oldCurrent == latest) {
                return;
            }
            _current = latest;
            // Copies the stored id and class with the object, so the saved row reloads the same
            // version.
            _currentId = _latestId;
            _currentClass = _latestClass;
            _persisted.set(false);
        }
        persist();
        _changedSignal.dispatch(PropertyChange.createList(this, "current", oldCurrent, latest));
    }

    public Signal<List<PropertyChange<UnversionedReference<T>>>> getChangedSignal() {
        return _changedSignal;
    }

    /**
     * Builds the version from its class name and id through CollectionElement.load; the cast to T
     * is unchecked.
     */
    @SuppressWarnings("unchecked")
    private T load(String className, String id) {
        return (T) CollectionElement.load(className, id);
    }

    /**
     * Records that an update check finished; the caller saves the row.
     */
    public synchronized void setUpdateCompleted() {
        // Wall-clock time; only marks the row unsaved and does not write it.
        _updateCompletedTime = System.currentTimeMillis();
        _persisted.set(false);
    }

    public synchronized boolean shouldTryAutoUpdate() {
        return _tryAutoUpdate;
    }

    public synchronized void setTryAutoUpdate(boolean tryAutoUpdate) {
        if (_tryAutoUpdate != tryAutoUpdate) {
            _tryAutoUpdate = tryAutoUpdate;
            _persisted.set(false);
        }
    }

    public synchronized void setForceAutoUpdate(boolean forceAutoUpdate) {
        if (_forceAutoUpdate != forceAutoUpdate) {
            _forceAutoUpdate = forceAutoUpdate;
            _persisted.set(false);
        }
    }

    public synchronized void setTryAutoVisibilityUpdate(boolean tryAutoVisibilityUpdate) {
        if (_tryAutoVisibilityUpdate != tryAutoVisibilityUpdate) {
            _tryAutoVisibilityUpdate = tryAutoVisibilityUpdate;
            _persisted.set(false);
        }
    }

    public synchronized String getVisibilityHash() {
        return _visibilityHash;
    }

    public synchronized void setVisibilityHash(String visibilityHash) {
        // Null-aware comparison: it counts null to a value, a value to null, and one string to
        // another as changes, but not null to null.
        if (visibilityHash == null ? _visibilityHash != null : !visibilityHash.equals(_visibilityHash)) {
            _visibilityHash = visibilityHash;
            _persisted.set(false);
        }
    }

    /**
     * Starts a check for a newer version of the current entity, or returns the check already
     * running. A publication gets the publication check (which also follows its top-level
     * collection), a filtered collection the collection check with the two flags, anything else
     * the plain entity check.
     */
    @SuppressWarnings("unchecked")
    public Operation<?> checkForUpdate(boolean updateVisibleCollectionOnly, boolean forceCheckAll) {
        // Checking and starting under one lock keeps two concurrent callers from starting two
        // checks.
        synchronized (_updateLock) {
            // Only an unfinished update check is reused. If the running operation is of another
            // kind, or is done, a new check is started here.
            Operation<?> running = getCurrentStateChangingOperation();
            if ((running instanceof EntityUpdateCheckOperation || running instanceof CollectionUpdateCheckOperation)
                    && !running.isDone()) {
                return running;
            }

            // The kind of check depends on the runtime type of the current version.
            T current = getCurrent();
            Operation<?> operation;
            if (current instanceof Publication) {
                // The raw cast narrows the type parameter, which the compiler cannot check.
                operation = _operationFactory.createPublicationUpdateCheckOperation((UnversionedReference<Publication>) (UnversionedReference) this);
            } else if (current instanceof FilteredCollection) {
                operation = _operationFactory.createCollectionUpdateCheckOperation((UnversionedReference<FilteredCollection>) (UnversionedReference) this,
                        updateVisibleCollectionOnly, forceCheckAll);
            } else {
                operation = _operationFactory.createEntityUpdateCheckOperation(this);
            }

            try {
                // Starts on the shared executor. A DoubleStartException is only logged, and the
                // operation is returned anyway.
                operation.start(_executor);
            } catch (Operation.DoubleStartException e) {
                DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
            }
            return operation;
        }
    }

    /**
     * @category OperationOwner
     */
    @Override
    public Operation<?> getCurrentStateChangingOperation() {
        // This and the three methods below forward to the delegate built with this instance.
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
    public String toString() {
        // Shows only the entityId; the log messages in setLatest and backgroundPersist use it.
        return "UnversionedReference[" + _entityId + "]";
    }
}
