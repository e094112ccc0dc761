/*
 * Base entity whose state is filled either by the ORM (no-argument constructor, marked persisted)
 * or from a parsed descriptor (marked unpersisted), and then wired up by postConstruct, which
 * creates the change signal and registers the instance in the DAO's object cache. Mutators change
 * fields under the write lock, collect PropertyChange records, clear _persisted, and dispatch the
 * changes after the lock is released; getters take the read lock. persist writes the row only when
 * _persisted is false, holding the subclass's database lock. Operations such as refresh are
 * tracked through an OperationOwnerDelegate; its current operation lets callers reuse one that is
 * still running, and checkKey validates keys against it.
 */
package br.com.normerio.revboaformanoandroid3.model;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.entitlement.EdgeAuthToken;
import br.com.normerio.revboaformanoandroid3.model.vo.EntityDescriptor;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationFactory;
import br.com.normerio.revboaformanoandroid3.operation.OperationOwner;
import br.com.normerio.revboaformanoandroid3.operation.OperationOwnerDelegate;
import br.com.normerio.revboaformanoandroid3.operation.refresh.EntityRefreshOperation;
import br.com.normerio.revboaformanoandroid3.persistence.ModelObjectCache;
import br.com.normerio.revboaformanoandroid3.persistence.Persistent;
import br.com.normerio.revboaformanoandroid3.signal.PropertyChange;
import br.com.normerio.revboaformanoandroid3.signal.Signal;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;
import br.com.normerio.revboaformanoandroid3.utils.EntityDeliveryServiceParserException;
import br.com.normerio.revboaformanoandroid3.utils.ModificationKey;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.field.DatabaseField;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * Base of every entity delivered by the content service. The columns declared here are inherited
 * by each entity table. An entity is identified by its entityId and version; the row id joins both.
 */
public abstract class Entity<T extends Entity<T>> implements Persistent, OperationOwner {

    /*
     * OTHERS
     */
    @Inject protected BackgroundExecutor _executor;
    /**
     * Creates the refresh operation in refresh and, in FilteredCollection, the pinning operations.
     */
    @Inject protected OperationFactory _operationFactory;
    /**
     * Used once, in postConstruct, to create _changedSignal.
     */
    @Inject protected SignalFactory _entitySignalFactory;

    /**
     * Null until postConstruct runs; dispatchChanges checks for that before dispatching.
     */
    protected SignalFactory.SignalImpl<List<PropertyChange<T>>> _changedSignal;

    /*
     * SYNC
     */
    private final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    /**
     * Getters and persist take the read lock and every mutator takes the write lock, so a save
     * never sees a half-applied update such as a new token with an old timestamp.
     */
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();

    /**
     * Held by refresh() so two callers never start two refresh operations.
     */
    protected final Object _refreshLock = new Object();

    /**
     * True while the row in the database matches this object. Rows loaded by the ORM start true,
     * entities built from a descriptor start false.
     */
    protected final AtomicBoolean _persisted;

    /**
     * Makes shouldPostConstruct return true until postConstruct has run once on this instance.
     */
    private final AtomicBoolean _postConstructed = new AtomicBoolean(false);

    /**
     * Holds the current state-changing operation and validates modification keys; the
     * OperationOwner methods below only forward to it.
     */
    private final OperationOwnerDelegate _operationOwner = new OperationOwnerDelegate(this);

    /*
     * ATTRIBUTES
     */
    @DatabaseField(columnName = "id", id = true)
    protected String _id;

    /**
     * Indexed because the rows of different versions share one entityId while their row ids
     * differ; see createId.
     */
    @DatabaseField(columnName = "entityId", index = true)
    protected String _entityId;

    @DatabaseField(columnName = "entityName")
    protected String _entityName;

    @DatabaseField(columnName = "version")
    protected String _version;

    @DatabaseField(columnName = "selfHref")
    protected String _selfHref;

    @DatabaseField(columnName = "latestVersionHref")
    protected String _latestVersionHref;

    @DatabaseField(columnName = "isShell")
    protected boolean _isShell;

    @DatabaseField(columnName = "edgeAuthToken")
    protected String _edgeAuthToken;

    /**
     * This column, the duration and the scope are written only together with _edgeAuthToken, and
     * getEdgeAuthToken rebuilds one EdgeAuthToken from all four.
     */
    @DatabaseField(columnName = "edgeAuthTokenTimestamp")
    protected long _edgeAuthTokenTimestamp;

    @DatabaseField(columnName = "edgeAuthTokenDuration")
    protected long _edgeAuthTokenDuration;

    @DatabaseField(columnName = "edgeAuthTokenScope")
    protected String _edgeAuthTokenScope;

    /*
     * METHODS
     */
    public Entity() {
        // The ORM uses this constructor for rows it reads, so the object already matches its row;
        // postConstruct still has to run.
        _persisted = new AtomicBoolean(true);
    }

    public Entity(EntityDescriptor desc) {
        // Built from service data, so the first persist call writes the row.
        _persisted = new AtomicBoolean(false);

        _entityId = desc.entityId;
        _entityName = desc.entityName;
        _version = desc.version;
        // The row id combines entityId and version, so each version of a versioned entity gets its
        // own row.
        _id = createId(desc.entityId, desc.version);
        _selfHref = desc.selfHref;
        _latestVersionHref = desc.latestVersionHref;
        _isShell = desc.shell;

        _edgeAuthToken = desc.edgeAuthToken;
        _edgeAuthTokenTimestamp = desc.edgeAuthTokenTimestamp;
        _edgeAuthTokenDuration = desc.edgeAuthTokenDuration;
        _edgeAuthTokenScope = desc.edgeAuthTokenScope;
    }

    /**
     * The row id of the entity with this entityId and version.
     */
    public static String createId(String entityId, String version) {
        // Example: createId("abc", "3") gives "abc;version=3", while createId("abc", null) gives
        // "abc", so an unversioned entity's row id equals its entityId.
        if (version == null) {
            return entityId;
        }
        return entityId + ";version=" + version;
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
        // Set first, so shouldPostConstruct reports the instance as done even if the cache step
        // below fails.
        _postConstructed.set(true);

        // Created here rather than in a constructor because _entitySignalFactory is field-injected
        // and so is not set while either constructor runs.
        _changedSignal = _entitySignalFactory.createSignal();

        // Later DAO lookups by id must return this instance.
        try {
            Dao<T, String> dao = getInternalDao();
            ObjectCache cache = dao.getObjectCache();
            // Only a ModelObjectCache is filled; with another cache or none, the instance is not
            // registered.
            if (cache instanceof ModelObjectCache) {
                ((ModelObjectCache) cache).silentPut(dao.getDataClass(), getId(), (T) this);
            }
        } catch (SQLException e) {
            // The failure is only logged and is not rethrown, so post-construction still counts as
            // done.
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add %s to the ModelObjectCache", getId());
        }
    }

    /**
     * Each subclass supplies the DAO of its own table; persist and postConstruct use it.
     */
    protected abstract Dao<T, String> getInternalDao() throws SQLException;

    /**
     * Monitor that serializes writes to a subclass's table; persist holds it through both the
     * check and the write.
     */
    protected abstract Object getDatabaseLock();

    public abstract String getType();

    public abstract EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException;

    /**
     * Reuses a running refresh of this entity, otherwise starts a new one.
     */
    public EntityRefreshOperation refresh() {
        // Holding _refreshLock makes the lookup and the start one step, so concurrent callers get
        // the same operation.
        synchronized (_refreshLock) {
            // Returns the current operation only if it is an EntityRefreshOperation that has not
            // finished; a finished one leads to a new start.
            EntityRefreshOperation operation = getCurrentOperationOfType(EntityRefreshOperation.class);
            if (operation == null) {
                operation = startOperation(_operationFactory.createEntityRefreshOperation(this));
            }
            return operation;
        }
    }

    /**
     * Writes the entity when it changed since the last save.
     */
    public void persist() throws SQLException {
        synchronized (getDatabaseLock()) {
            // getAndSet marks the entity saved before writing, so a mutator that clears _persisted
            // during the write makes the next persist write again; if the flag was already true,
            // nothing is written.
            if (_persisted.getAndSet(true)) {
                return;
            }
            // The read lock keeps mutators out while the DAO reads the fields, so the row never
            // mixes old and new values.
            _readLock.lock();
            try {
                getInternalDao().createOrUpdate((T) this);
            } catch (SQLException e) {
                // Restores the unsaved mark so that a later persist retries, then rethrows.
                _persisted.set(false);
                throw e;
            } finally {
                _readLock.unlock();
            }
        }
    }

    public void backgroundPersist() {
        // Runs persist on the injected executor; a SQLException is only logged, so the caller
        // never learns of a failure.
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    persist();
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist %s", Entity.this);
                }
            }
        });
    }

    /**
     * Copies the descriptor's values into this entity. Each changed value is recorded as a
     * PropertyChange. The returned list is mutable so subclasses append their own changes before
     * dispatching.
     */
    public List<PropertyChange<T>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {
        // A key from an unregistered operation only produces a warning, and a null key is not
        // checked at all.
        checkKey(key);

        List<PropertyChange<T>> changeList = new ArrayList<PropertyChange<T>>();
        T self = (T) this;

        _writeLock.lock();
        try {
            // A null descriptor value keeps the field; only a non-null, different value is
            // recorded and applied. Example: entityName "A" with desc.entityName "B" adds a change
            // from "A" to "B".
            if (desc.entityName != null && !desc.entityName.equals(_entityName)) {
                changeList.add(new PropertyChange<T>(self, "entityName", _entityName, desc.entityName, caller));
                _entityName = desc.entityName;
            }

            if (desc.selfHref != null && !desc.selfHref.equals(_selfHref)) {
                changeList.add(new PropertyChange<T>(self, "selfHref", _selfHref, desc.selfHref, caller));
                _selfHref = desc.selfHref;
            }

            String latestVersionHref = desc.latestVersionHref;
            if (latestVersionHref != null && !latestVersionHref.equals(_latestVersionHref)) {
                changeList.add(new PropertyChange<T>(self, "latestVersionHref", _latestVersionHref, latestVersionHref, caller));
                _latestVersionHref = latestVersionHref;
            }

            // A full descriptor of this entity turns a shell into a complete entity. Partial
            // descriptors (no entityId, e.g. product ids only) leave it as it is.
            if (_isShell && !desc.shell && desc.entityId != null) {
                changeList.add(new PropertyChange<T>(self, "isShell", true, false, caller));
                _isShell = false;
            }

            // Timestamp, duration and scope are copied only when the token string differs, so a
            // descriptor with the same token but a new timestamp changes nothing.
            if (desc.edgeAuthToken != null && !desc.edgeAuthToken.equals(_edgeAuthToken)) {
                changeList.add(new PropertyChange<T>(self, "edgeAuthToken", _edgeAuthToken, desc.edgeAuthToken, caller));
                _edgeAuthToken = desc.edgeAuthToken;
                _edgeAuthTokenTimestamp = desc.edgeAuthTokenTimestamp;
                _edgeAuthTokenDuration = desc.edgeAuthTokenDuration;
                _edgeAuthTokenScope = desc.edgeAuthTokenScope;
            }

            // Any recorded change makes the row stale. entityId, version and _id are never changed
            // here, so the identity stays fixed.
            if (!changeList.isEmpty()) {
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }

        // Dispatched after the write lock is released, so listeners can call the getters without
        // blocking. With suppressChangeSignal the list is still returned, so the caller can
        // dispatch it later, for example through dispatchChanges.
        if (!changeList.isEmpty() && !suppressChangeSignal) {
            _changedSignal.dispatch(changeList);
        }

        return changeList;
    }

    /**
     * A change made with the key of an operation that is not registered with this entity is
     * logged; the change itself is still applied.
     */
    protected void checkKey(ModificationKey key) {
        if (key != null && !validateKey(key)) {
            DpsLog.w(DpsLogCategory.MODEL, "Change of %s with a key of no current operation", getId());
        }
    }

    /**
     * Dispatches changes collected by a subclass, outside any lock.
     */
    protected void dispatchChanges(List<PropertyChange<T>> changeList) {
        // A null or empty list dispatches nothing, and nothing is dispatched before postConstruct
        // has created the signal.
        if (changeList != null && !changeList.isEmpty() && _changedSignal != null) {
            _changedSignal.dispatch(changeList);
        }
    }

    /**
     * Same entity and same version.
     */
    public boolean isSame(EntityDescriptor desc) {
        // Without an entityId, a descriptor matches no entity.
        if (desc == null || desc.entityId == null) {
            return false;
        }
        _readLock.lock();
        try {
            if (!desc.entityId.equals(_entityId)) {
                return false;
            }
            // Two null versions match, so unversioned entities compare by entityId alone; unlike
            // equalOrUnset, a null descriptor version does not match a set _version.
            return desc.version == null ? _version == null : desc.version.equals(_version);
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Same entity whose content is equivalent, though the version may differ. Subclasses add the
     * values that make up their content.
     */
    public boolean isSimilar(EntityDescriptor desc) {
        if (desc == null || desc.entityId == null) {
            return false;
        }
        _readLock.lock();
        try {
            if (!desc.entityId.equals(_entityId)) {
                return false;
            }
            // A descriptor without entityName matches any name.
            return equalOrUnset(desc.entityName, _entityName);
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * A null descriptor value means "unchanged".
     */
    protected static boolean equalOrUnset(Object descValue, Object value) {
        // Example: equalOrUnset(null, "x") and equalOrUnset("x", "x") are true, while
        // equalOrUnset("y", "x") is false.
        return descValue == null || descValue.equals(value);
    }

    public Signal<List<PropertyChange<T>>> getChangedSignal() {
        return _changedSignal;
    }

    /**
     * updateWith never changes _id or _entityId, so these two getters read without the lock.
     */
    public String getId() {
        return _id;
    }

    public String getEntityId() {
        return _entityId;
    }

    public String getName() {
        _readLock.lock();
        try {
            return _entityName;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * An entity with a version changes identity on every new version; an unversioned one is
     * updated in place.
     */
    public boolean isVersioned() {
        return _version != null;
    }

    public boolean isShell() {
        _readLock.lock();
        try {
            return _isShell;
        } finally {
            _readLock.unlock();
        }
    }

    public String getSelfHref() {
        _readLock.lock();
        try {
            return _selfHref;
        } finally {
            _readLock.unlock();
        }
    }

    public String getLatestVersionHref() {
        _readLock.lock();
        try {
            return _latestVersionHref;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Builds a new EdgeAuthToken from the four columns on each call, under the read lock so the
     * four values belong together; returns null when no token is stored.
     */
    public EdgeAuthToken getEdgeAuthToken() {
        _readLock.lock();
        try {
            if (_edgeAuthToken == null) {
                return null;
            }
            return new EdgeAuthToken(_edgeAuthToken, _edgeAuthTokenTimestamp, _edgeAuthTokenDuration, _edgeAuthTokenScope);
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Unlike updateWith, this always clears _persisted, even for an identical token, and
     * dispatches no change signal; null clears all four columns.
     */
    public void setEdgeAuthToken(EdgeAuthToken token) {
        _writeLock.lock();
        try {
            if (token == null) {
                _edgeAuthToken = null;
                _edgeAuthTokenTimestamp = 0;
                _edgeAuthTokenDuration = 0;
                _edgeAuthTokenScope = null;
            } else {
                _edgeAuthToken = token.getToken();
                _edgeAuthTokenTimestamp = token.getTimestamp();
                _edgeAuthTokenDuration = token.getDuration();
                _edgeAuthTokenScope = token.getScope();
            }
            _persisted.set(false);
        } finally {
            _writeLock.unlock();
        }
    }

    /**
     * Reuses the current state-changing operation when it has the given type and is not done,
     * otherwise returns null.
     */
    protected <O extends Operation<?>> O getCurrentOperationOfType(Class<O> type) {
        // A null current operation fails isInstance, so the result is null then too.
        Operation<?> op = getCurrentStateChangingOperation();
        if (type.isInstance(op) && !op.isDone()) {
            return type.cast(op);
        }
        return null;
    }

    /**
     * Starts an operation built by the factory, logging an unexpected double start.
     */
    protected static <O extends Operation<?>> O startOperation(O operation) {
        // A DoubleStartException is logged and the operation is returned anyway, so callers always
        // get an operation back.
        try {
            operation.start();
        } catch (Operation.DoubleStartException e) {
            DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
        }
        return operation;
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
    public String toString() {
        // Example: a FilteredCollection with id "abc;version=3" prints as
        // FilteredCollection[abc;version=3].
        return getClass().getSimpleName() + "[" + _id + "]";
    }
}
