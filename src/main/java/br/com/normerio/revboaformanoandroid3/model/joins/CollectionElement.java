/*
 * Links a collection to one content element, together with that element's index, its viewable flag
 * and the collection's scroll position. EntityFactory builds new elements and runs postConstruct,
 * which creates the change signal and puts the element in the ModelObjectCache, so each id maps to
 * one object. Setters change fields only on a real difference and then clear _persisted; persist
 * writes the row once per run of changes, on the calling thread or through backgroundPersist. The
 * parent and content objects live in memory only and are reloaded on demand from their stored id
 * and class name.
 */
package br.com.normerio.revboaformanoandroid3.model.joins;

import br.com.normerio.revboaformanoandroid3.collectionview.controller.NavigationController;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.CollectionScrollPosition;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.persistence.ModelObjectCache;
import br.com.normerio.revboaformanoandroid3.persistence.PersistenceManager;
import br.com.normerio.revboaformanoandroid3.persistence.Persistent;
import br.com.normerio.revboaformanoandroid3.signal.PropertyChange;
import br.com.normerio.revboaformanoandroid3.signal.Signal;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;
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
 * ORMLite join between a collection and one of its content elements, at an index of the
 * collection. The top-level collection of a publication has an element without a parent
 * collection. The element also keeps the scroll position of the collection it shows: the indices
 * and focus name are columns, the chunk and snapshot behind them live only in memory.
 */
@DatabaseTable
public class CollectionElement implements Persistent {

    /**
     * Static field: it must be injected before getDao or load is first used.
     */
    @Inject
    static PersistenceManager _persistenceManager;

    static Dao<CollectionElement, String> _dao = null;

    public static Dao<CollectionElement, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(CollectionElement.class, "CollectionElement");
        }
        return _dao;
    }

    /**
     * One lock for all elements, so persist and delete calls on any element never run their
     * database writes at the same time.
     */
    public static final Object DATABASE_LOCK = new Object();

    /**
     * The row id of the element joining this parent (null for the top level) to this content
     * element.
     */
    public static String createId(Collection parent, ContentElement<?> contentElement) {
        // Parent "C1" and content "A7" give "C1|A7"; a top-level element with content "P1" gives
        // "|P1". A null contentElement throws.
        return (parent != null ? parent.getId() : "") + "|" + contentElement.getId();
    }

    /*
     * OTHERS
     */
    @Inject SignalFactory _signalFactory;
    @Inject BackgroundExecutor _executor;

    private SignalFactory.SignalImpl<List<PropertyChange<CollectionElement>>> _changedSignal;

    /**
     * Starts false, so shouldPostConstruct stays true until postConstruct has run once.
     */
    private final AtomicBoolean _postConstructed = new AtomicBoolean(false);

    /**
     * True while the row matches this object.
     */
    private final AtomicBoolean _persisted;

    /**
     * In-memory links with no columns; rows read by the ORM start with them null and the getters
     * fill them in.
     */
    private Collection _collection;
    private ContentElement<?> _contentElement;
    /**
     * Carries the chunk and snapshot that the scroll columns cannot hold.
     */
    private CollectionScrollPosition _scrollPosition;

    /*
     * ATTRIBUTES
     */
    @DatabaseField(columnName = "id", id = true)
    private String _id;

    /**
     * Stays null for the top-level element, which is what isTopLevelCollection tests.
     */
    @DatabaseField(columnName = "collectionId", index = true)
    private String _collectionId;

    /**
     * Class names are stored so load can reach the right DAO through Class.forName.
     */
    @DatabaseField(columnName = "collectionClass")
    private String _collectionClass;

    @DatabaseField(columnName = "contentElementId")
    private String _contentElementId;

    @DatabaseField(columnName = "contentElementClass")
    private String _contentElementClass;

    @DatabaseField(columnName = "elementIndex")
    private int _index;

    /**
     * Rows default to viewable.
     */
    @DatabaseField(columnName = "isViewable")
    private boolean _isViewable = true;

    /**
     * Left and right hold 0 while no position is stored.
     */
    @DatabaseField(columnName = "scrollLeftIndex")
    private int _scrollLeftIndex;

    @DatabaseField(columnName = "scrollRightIndex")
    private int _scrollRightIndex;

    /**
     * -1 while no scroll position is stored.
     */
    @DatabaseField(columnName = "scrollFocusIndex")
    private int _scrollFocusIndex = -1;

    @DatabaseField(columnName = "scrollFocusEntityName")
    private String _scrollFocusEntityName;

    /*
     * METHODS
     */
    public CollectionElement() {
        // Used by the ORM for rows read from the table, which already match the database, so the
        // object starts as persisted.
        _persisted = new AtomicBoolean(true);
    }

    public CollectionElement(Collection parent, ContentElement<?> contentElement) {
        // A new element starts unpersisted, so its first persist writes the row.
        _persisted = new AtomicBoolean(false);
        _id = createId(parent, contentElement);
        _collection = parent;
        // A null parent leaves the collection id and class null, which marks the top-level
        // element.
        if (parent != null) {
            _collectionId = parent.getId();
            _collectionClass = parent.getClass().getName();
        }
        _contentElement = contentElement;
        _contentElementId = contentElement.getId();
        _contentElementClass = contentElement.getClass().getName();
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
        // Until this runs the signal is null, so setScrollPosition with dispatch true needs
        // postConstruct first.
        _changedSignal = _signalFactory.createSignal();

        // Registering under the class and id makes later DAO reads, and EntityFactory.find, return
        // this same instance; a failure is only logged.
        try {
            ((ModelObjectCache) getDao().getObjectCache()).silentPut(CollectionElement.class, _id, this);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a CollectionElement to the ModelObjectCache");
        }
    }

    public void persist() throws SQLException {
        synchronized (DATABASE_LOCK) {
            // getAndSet returns early when nothing changed since the last write; otherwise the
            // flag is set before writing and put back to false on failure, so a later call
            // retries.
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

    public void backgroundPersist() {
        // Runs persist on the background executor; errors are only logged, so the caller never
        // learns of a failed write.
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    persist();
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist %s", CollectionElement.this);
                }
            }
        });
    }

    /**
     * Removes the row; used when a collection no longer holds the element.
     */
    public void delete() throws SQLException {
        synchronized (DATABASE_LOCK) {
            // Removes only the row by id; this object's fields and _persisted flag are left as
            // they were.
            getDao().deleteById(_id);
        }
    }

    public String getId() {
        return _id;
    }

    /**
     * The parent collection, or null for the top-level element.
     */
    public synchronized Collection getCollection() {
        // Loaded once and kept; for the top-level element _collectionId is null, so this always
        // returns null.
        if (_collection == null && _collectionId != null) {
            _collection = (Collection) load(_collectionClass, _collectionId);
        }
        return _collection;
    }

    public synchronized ContentElement<?> getContentElement() {
        if (_contentElement == null && _contentElementId != null) {
            // Rows read by the ORM rebuild the content link from its stored class name and id on
            // first call.
            _contentElement = (ContentElement<?>) load(_contentElementClass, _contentElementId);
        }
        return _contentElement;
    }

    /**
     * Reads an entity through the DAO of its class; the DAO returns the cached instance when there
     * is one.
     */
    static Object load(String className, String id) {
        try {
            // An unknown class name is logged and gives null instead of throwing.
            Class<?> clazz = Class.forName(className);
            // Uses the simple class name as DAO key, the same as EntityFactory.find, so both reach
            // the same cached instances.
            return _persistenceManager.createDao(clazz, clazz.getSimpleName()).queryForId(id);
        } catch (ClassNotFoundException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Unknown entity class %s", className);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load %s %s", className, id);
        }
        return null;
    }

    public boolean isTopLevelCollection() {
        return _collectionId == null;
    }

    /**
     * The position in the parent collection, from 0.
     */
    public synchronized int getIndex() {
        return _index;
    }

    public synchronized void setIndex(int index) {
        // Only a real change clears _persisted; setting the same index again causes no write.
        if (_index != index) {
            _index = index;
            _persisted.set(false);
        }
    }

    /**
     * Whether the reader can navigate to the element; hidden elements stay in the collection.
     */
    public synchronized boolean isViewable() {
        return _isViewable;
    }

    public synchronized void setViewable(boolean viewable) {
        // Same rule as setIndex: an unchanged value keeps the row counted as written.
        if (_isViewable != viewable) {
            _isViewable = viewable;
            _persisted.set(false);
        }
    }

    /**
     * The last position set, or the stored one (without chunk and snapshot), or null.
     */
    public synchronized CollectionScrollPosition getScrollPosition() {
        // A focus index of 0 or more marks a stored position. Columns left 3, right 8, focus 5,
        // name "n" give a position (3, 8, 5, "n") with null chunk and snapshot.
        if (_scrollPosition == null && _scrollFocusIndex >= 0) {
            _scrollPosition = new CollectionScrollPosition(_scrollLeftIndex, _scrollRightIndex, _scrollFocusIndex,
                    _scrollFocusEntityName, null, null);
        }
        return _scrollPosition;
    }

    /**
     * Keeps the position and, when asked, dispatches a "scrollPosition" change carrying the
     * descriptor as hint. The row is not written here: call persist or backgroundPersist.
     */
    public void setScrollPosition(CollectionScrollPosition position, NavigationController.ScrollDescriptor scrollDescriptor, boolean dispatchChangedSignal) {
        CollectionScrollPosition oldPosition;
        // The swap and the column update happen under this object's lock; the signal is dispatched
        // after the lock is released, so listeners never run while holding it.
        synchronized (this) {
            oldPosition = _scrollPosition;
            _scrollPosition = position;
            storeScrollPosition(position);
        }

        if (dispatchChangedSignal) {
            List<PropertyChange<CollectionElement>> changes = new ArrayList<PropertyChange<CollectionElement>>();
            // The change carries the old and new position and the scroll descriptor; a null
            // position is passed through as the new value.
            changes.add(new PropertyChange<CollectionElement>(this, "scrollPosition", oldPosition, position, scrollDescriptor));
            _changedSignal.dispatch(changes);
        }
    }

    /**
     * Forgets the position without a signal; the row is not written here.
     */
    public synchronized void resetScrollPosition() {
        _scrollPosition = null;
        // Storing null sets focus to -1, so after a reload getScrollPosition returns null as well.
        storeScrollPosition(null);
    }

    private void storeScrollPosition(CollectionScrollPosition position) {
        // A null position stores left 0, right 0, focus -1 and no name, the same values as a row
        // that never had a position.
        int left = position != null ? position.getLeftIndex() : 0;
        int right = position != null ? position.getRightIndex() : 0;
        int focus = position != null ? position.getFocusIndex() : -1;
        String name = position != null ? position.getFocusEntityName() : null;

        // Names are compared null-safely: the same indices with name "a" against a stored null
        // still count as a change. When nothing differs, _persisted stays as it was and no write
        // is needed.
        if (left != _scrollLeftIndex || right != _scrollRightIndex || focus != _scrollFocusIndex
                || (name == null ? _scrollFocusEntityName != null : !name.equals(_scrollFocusEntityName))) {
            _scrollLeftIndex = left;
            _scrollRightIndex = right;
            _scrollFocusIndex = focus;
            _scrollFocusEntityName = name;
            _persisted.set(false);
        }
    }

    public Signal<List<PropertyChange<CollectionElement>>> getChangedSignal() {
        return _changedSignal;
    }

    @Override
    public String toString() {
        // Shows the index as well, because an element with one id can move within its collection.
        return "CollectionElement[" + _id + " @" + _index + "]";
    }
}
