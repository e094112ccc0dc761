/*
 * Keeps a shared resource's row: its folder and manifest hrefs, the Last-Modified value used for
 * conditional downloads, a bit set of what is on disk, the last access time, and a random local
 * storage id that names its folders. Setters check their ModificationKey, then change fields under
 * the write lock, and mark the row unsaved only when a value really changes; getters take the read
 * lock. updateWith merges refreshed hrefs from a descriptor and dispatches every change at the
 * end. Because the root and temp folders are derived only from the local storage id, they stay put
 * when the hrefs change.
 */
package br.com.normerio.revboaformanoandroid3.model;

import br.com.normerio.revboaformanoandroid3.model.vo.EntityDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.SharedResourceDescriptor;
import br.com.normerio.revboaformanoandroid3.operation.refresh.EntityRefreshOperation;
import br.com.normerio.revboaformanoandroid3.persistence.PersistenceManager;
import br.com.normerio.revboaformanoandroid3.signal.PropertyChange;
import br.com.normerio.revboaformanoandroid3.utils.EntityDeliveryServiceParser;
import br.com.normerio.revboaformanoandroid3.utils.EntityDeliveryServiceParserException;
import br.com.normerio.revboaformanoandroid3.utils.ModificationKey;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

/**
 * ORMLite table for a shared resource: a folder of files (fonts, scripts, styles) that several
 * articles use. Its files are downloaded once and can be purged.
 */
@DatabaseTable
public class SharedResource extends Entity<SharedResource> implements Purgeable {

    /**
     * Parts of the resource that are on disk. NOTHING, DOWNLOAD_INITIATED and PURGE_IN_PROGRESS
     * replace whatever was recorded; the other parts are added to it.
     */
    public enum DownloadPart {
        NOTHING,
        DOWNLOAD_INITIATED,
        MANIFEST_JSON,
        CONTENT,
        PURGE_IN_PROGRESS;

        int flag() {
            // One bit per constant: NOTHING 1, DOWNLOAD_INITIATED 2, MANIFEST_JSON 4, CONTENT 8,
            // PURGE_IN_PROGRESS 16; reordering the constants changes the meaning of stored values.
            return 1 << ordinal();
        }
    }

    @Inject
    static PersistenceManager _persistenceManager;
    static Dao<SharedResource, String> _dao = null;

    public static Dao<SharedResource, String> getDao() throws SQLException {
        synchronized (DATABASE_LOCK) {
            if (_dao == null) {
                _dao = _persistenceManager.createDao(SharedResource.class, "SharedResource");
            }
            return _dao;
        }
    }

    public static final Object DATABASE_LOCK = new Object();

    @Inject EntityDeliveryServiceParser _entityParser;
    @Inject Context _context;

    /*
     * ATTRIBUTES
     */
    /**
     * The resource folder's href, ending with "/"; the server answers it with manifest.xml.
     */
    @DatabaseField(columnName = "manifestHref")
    private String _manifestHref;

    /**
     * The href of the resource's manifest.json.
     */
    @DatabaseField(columnName = "contentHref")
    private String _contentHref;

    /**
     * The Last-Modified header of the last download, sent back verbatim as If-Modified-Since.
     */
    @DatabaseField(columnName = "lastModified")
    private String _lastModified;

    /**
     * Bit set of DownloadPart flags; 0 means nothing is on disk.
     */
    @DatabaseField(columnName = "downloaded")
    private int _downloaded;

    @DatabaseField(columnName = "lastAccessedTime")
    private long _lastAccessedTime;

    @DatabaseField(columnName = "localStorageId")
    private String _localStorageId;

    /*
     * METHODS
     */
    public SharedResource() {
        super();
    }

    public SharedResource(SharedResourceDescriptor desc) {
        super(desc);
        _manifestHref = desc.manifestHref;
        _contentHref = desc.contentHref;
        // A random id chosen once at creation; rows read through the no-argument constructor get
        // theirs from the table.
        _localStorageId = UUID.randomUUID().toString();
    }

    /**
     * @category Persistent
     */
    @Override
    protected Dao<SharedResource, String> getInternalDao() throws SQLException {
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
        return "SharedResource";
    }

    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
        return _entityParser.parseSharedResource(json);
    }

    @Override
    public List<PropertyChange<SharedResource>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {
        // Passes true so that all changes, the base class's and these, are dispatched once below.
        List<PropertyChange<SharedResource>> changeList = super.updateWith(key, caller, desc, true);

        if (desc instanceof SharedResourceDescriptor) {
            SharedResourceDescriptor srd = (SharedResourceDescriptor) desc;

            _writeLock.lock();
            try {
                if (srd.manifestHref != null && !srd.manifestHref.equals(_manifestHref)) {
                    changeList.add(new PropertyChange<SharedResource>(this, "manifestHref", _manifestHref, srd.manifestHref, caller));
                    _manifestHref = srd.manifestHref;
                    _persisted.set(false);
                }

                if (srd.contentHref != null && !srd.contentHref.equals(_contentHref)) {
                    changeList.add(new PropertyChange<SharedResource>(this, "contentHref", _contentHref, srd.contentHref, caller));
                    _contentHref = srd.contentHref;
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
        if (!super.isSimilar(desc)) {
            return false;
        }
        if (!(desc instanceof SharedResourceDescriptor)) {
            // Any other descriptor type is still similar once the base check passes; only a
            // differing manifestHref makes a SharedResourceDescriptor dissimilar.
            return true;
        }
        String manifestHref = ((SharedResourceDescriptor) desc).manifestHref;
        _readLock.lock();
        try {
            return manifestHref == null ? _manifestHref == null : manifestHref.equals(_manifestHref);
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * The href of the folder holding the resource files; resource hrefs start with it.
     */
    public String getManifestHref() {
        _readLock.lock();
        try {
            return _manifestHref;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * The href of the resource's manifest.json.
     */
    public String getContentHref() {
        _readLock.lock();
        try {
            return _contentHref;
        } finally {
            _readLock.unlock();
        }
    }

    public String getLastModified() {
        _readLock.lock();
        try {
            return _lastModified;
        } finally {
            _readLock.unlock();
        }
    }

    public void setLastModified(ModificationKey key, String lastModified) {
        checkKey(key);
        _writeLock.lock();
        try {
            // Null-aware comparison: null against null counts as unchanged, and null against a
            // value counts as a change.
            if (lastModified == null ? _lastModified != null : !lastModified.equals(_lastModified)) {
                _lastModified = lastModified;
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
    }

    public boolean isDownloaded(DownloadPart part) {
        _readLock.lock();
        try {
            if (part == DownloadPart.NOTHING) {
                // NOTHING is tested as an empty set because setDownloaded never stores NOTHING's
                // own bit.
                return _downloaded == 0;
            }
            return (_downloaded & part.flag()) != 0;
        } finally {
            _readLock.unlock();
        }
    }

    public void setDownloaded(ModificationKey key, DownloadPart part) {
        checkKey(key);
        int old;
        int downloaded;
        _writeLock.lock();
        try {
            old = _downloaded;
            switch (part) {
                case NOTHING:
                    downloaded = 0;
                    break;
                case DOWNLOAD_INITIATED:
                case PURGE_IN_PROGRESS:
                    // Replaces the whole set; for example, 12 (MANIFEST_JSON and CONTENT) becomes
                    // 16 for PURGE_IN_PROGRESS.
                    downloaded = part.flag();
                    break;
                default:
                    // Adds the part and clears the purge bit; for example, 2 with CONTENT gives
                    // 10, and 16 with CONTENT gives 8.
                    downloaded = (old & ~DownloadPart.PURGE_IN_PROGRESS.flag()) | part.flag();
                    break;
            }
            if (downloaded == old) {
                // The finally block still releases the lock, and no signal is sent when the set is
                // unchanged.
                return;
            }
            _downloaded = downloaded;
            _persisted.set(false);
        } finally {
            _writeLock.unlock();
        }
        // Dispatched after the write lock is released, carrying the old and new bit sets.
        dispatchChanges(PropertyChange.createList(this, "downloaded", old, downloaded));
    }

    public String getLocalStorageId() {
        return _localStorageId;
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

    @Override
    public File getTempRoot() {
        // Separate from getRoot, under a temp folder of the app's files directory and keyed by the
        // same local storage id.
        return new File(_context.getFilesDir(), "temp" + File.separator + "shared" + File.separator + _localStorageId);
    }

    @Override
    public File getRoot() {
        return new File(_context.getFilesDir(), "shared" + File.separator + _localStorageId);
    }
}
