/*
 * Stores the publication row, which holds its title and the id of the top-level
 * FilteredCollection. A publication built from a descriptor remembers the top-level descriptor,
 * and postConstruct turns it into a FilteredCollection through the entity factory and persists
 * that in the background. updateWith merges a refreshed descriptor under the write lock. It
 * collects PropertyChanges for the title and the top-level id, drops the cached top-level element
 * when the id changes, and dispatches only after the lock is released. getTopLevelContent copies
 * the id under the read lock, then loads the collection from its table and caches the element
 * under a separate lock.
 */
package br.com.normerio.revboaformanoandroid3.model;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.factory.EntityFactory;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.model.vo.CollectionDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.EntityDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.PublicationDescriptor;
import br.com.normerio.revboaformanoandroid3.operation.refresh.EntityRefreshOperation;
import br.com.normerio.revboaformanoandroid3.persistence.PersistenceManager;
import br.com.normerio.revboaformanoandroid3.signal.PropertyChange;
import br.com.normerio.revboaformanoandroid3.utils.EntityDeliveryServiceParser;
import br.com.normerio.revboaformanoandroid3.utils.EntityDeliveryServiceParserException;
import br.com.normerio.revboaformanoandroid3.utils.ModificationKey;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;

/**
 * ORMLite table for the publication: the root entity the app starts from. It names the top-level
 * collection shown first.
 */
@DatabaseTable
public class Publication extends Entity<Publication> {

    @Inject
    static PersistenceManager _persistenceManager;
    static Dao<Publication, String> _dao = null;

    /**
     * DAO creation happens inside DATABASE_LOCK, so concurrent first calls create only one DAO.
     */
    public static Dao<Publication, String> getDao() throws SQLException {
        synchronized (DATABASE_LOCK) {
            if (_dao == null) {
                _dao = _persistenceManager.createDao(Publication.class, "Publication");
            }
            return _dao;
        }
    }

    /**
     * Shared monitor for this table: getDao synchronizes on it and getDatabaseLock hands it to
     * Entity.
     */
    public static final Object DATABASE_LOCK = new Object();

    /**
     * The descriptor of the top-level collection named by a publication descriptor, or null.
     */
    public static CollectionDescriptor getTopLevelContentDescriptor(PublicationDescriptor desc) {
        // Returns null when the descriptor, its top-level content or that content's entity id is
        // missing, so callers treat all three cases alike.
        if (desc == null || desc.topLevelContent == null || desc.topLevelContent.entityId == null) {
            return null;
        }
        return desc.topLevelContent;
    }

    @Inject EntityFactory _entityFactory;
    @Inject EntityDeliveryServiceParser _entityParser;

    /**
     * Set only by the descriptor constructor and read once in postConstruct.
     */
    private CollectionDescriptor _topLevelContentDescriptor = null;

    /**
     * Guards _topLevelContent apart from the entity's read/write lock, so the database load in
     * getTopLevelContent never holds those locks.
     */
    private final Object _topLevelContentLock = new Object();
    private CollectionElement _topLevelContent = null;

    /*
     * ATTRIBUTES
     */
    @DatabaseField(columnName = "title")
    private String _title;

    /**
     * Row id of the FilteredCollection shown first.
     */
    @DatabaseField(columnName = "topLevelContentId")
    private String _topLevelContentId;

    /*
     * METHODS
     */
    public Publication() {
        super();
    }

    public Publication(PublicationDescriptor desc) {
        super(desc);
        _title = desc.title;
        _topLevelContentDescriptor = getTopLevelContentDescriptor(desc);
        if (_topLevelContentDescriptor != null) {
            // Built with createId from entityId and version, the same pairing that updateWith and
            // isSimilar compare against.
            _topLevelContentId = createId(_topLevelContentDescriptor.entityId, _topLevelContentDescriptor.version);
        }
    }

    @Override
    public void postConstruct() {
        super.postConstruct();

        // A new publication makes sure its top-level collection exists (as a shell when only the
        // link is known) and saves it in the background.
        if (_topLevelContentDescriptor != null) {
            final FilteredCollection collection = _entityFactory.getOrCreateFilteredCollection(_topLevelContentDescriptor);
            // Cleared after use, so the collection is created here only once.
            _topLevelContentDescriptor = null;
            collection.backgroundPersist();
        }
    }

    /**
     * @category Persistent
     */
    @Override
    protected Dao<Publication, String> getInternalDao() throws SQLException {
        return getDao();
    }

    /**
     * @category Persistent
     */
    @Override
    protected Object getDatabaseLock() {
        return DATABASE_LOCK;
    }

    public String getType() {
        return "Publication";
    }

    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
        return _entityParser.parsePublication(json);
    }

    @Override
    public List<PropertyChange<Publication>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {
        // Passes true so the base class does not dispatch; the base changes and this class's
        // changes are dispatched together below.
        List<PropertyChange<Publication>> changeList = super.updateWith(key, caller, desc, true);

        FilteredCollection newTopLevel = null;
        if (desc instanceof PublicationDescriptor) {
            PublicationDescriptor pd = (PublicationDescriptor) desc;
            CollectionDescriptor topLevel = getTopLevelContentDescriptor(pd);

            _writeLock.lock();
            try {
                // A null title in the descriptor leaves the stored title unchanged.
                if (pd.title != null && !pd.title.equals(_title)) {
                    changeList.add(new PropertyChange<Publication>(this, "title", _title, pd.title, caller));
                    _title = pd.title;
                }

                if (topLevel != null) {
                    String topLevelId = createId(topLevel.entityId, topLevel.version);
                    if (!topLevelId.equals(_topLevelContentId)) {
                        // The collection is fetched or created while the write lock is held, but
                        // it is persisted only after the lock is released.
                        newTopLevel = _entityFactory.getOrCreateFilteredCollection(topLevel);
                        changeList.add(new PropertyChange<Publication>(this, "topLevelContent", _topLevelContentId, topLevelId, caller));
                        _topLevelContentId = topLevelId;
                        synchronized (_topLevelContentLock) {
                            // Drops the cached element, so the next getTopLevelContent loads the
                            // new collection.
                            _topLevelContent = null;
                        }
                    }
                }

                if (!changeList.isEmpty()) {
                    // The row is marked unsaved when any change was collected, including changes
                    // made by the base class.
                    _persisted.set(false);
                }
            } finally {
                _writeLock.unlock();
            }
        }

        if (newTopLevel != null) {
            newTopLevel.backgroundPersist();
        }

        if (!suppressChangeSignal) {
            dispatchChanges(changeList);
        }
        return changeList;
    }

    /**
     * A publication that names another top-level content is not similar, whatever its name.
     */
    @Override
    public boolean isSimilar(EntityDescriptor desc) {
        if (!super.isSimilar(desc) || !(desc instanceof PublicationDescriptor)) {
            return false;
        }
        CollectionDescriptor topLevel = getTopLevelContentDescriptor((PublicationDescriptor) desc);
        _readLock.lock();
        try {
            // When both are missing the publication counts as similar; otherwise the ids must
            // match exactly, so a different version makes it not similar.
            return topLevel == null ? _topLevelContentId == null
                    : createId(topLevel.entityId, topLevel.version).equals(_topLevelContentId);
        } finally {
            _readLock.unlock();
        }
    }

    public String getTitle() {
        _readLock.lock();
        try {
            return _title;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * The element holding the top-level collection; it has no parent collection. Null when the
     * publication names none or the collection cannot be loaded.
     */
    public CollectionElement getTopLevelContent() {
        String topLevelContentId;
        _readLock.lock();
        try {
            // The id is copied under the read lock, which is released before the database query.
            topLevelContentId = _topLevelContentId;
        } finally {
            _readLock.unlock();
        }
        if (topLevelContentId == null) {
            return null;
        }

        synchronized (_topLevelContentLock) {
            if (_topLevelContent == null) {
                try {
                    FilteredCollection collection;
                    // The query runs under FilteredCollection's own lock.
                    synchronized (FilteredCollection.DATABASE_LOCK) {
                        collection = FilteredCollection.getDao().queryForId(topLevelContentId);
                    }
                    if (collection == null) {
                        DpsLog.e(DpsLogCategory.MODEL, "Top level collection %s of %s is not stored", topLevelContentId, getId());
                        // Nothing is cached on failure, so a later call tries the load again.
                        return null;
                    }
                    _topLevelContent = _entityFactory.getOrCreateTopLevelCollectionElement(collection);
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the top level collection of %s", getId());
                    return null;
                }
            }
            return _topLevelContent;
        }
    }
}
