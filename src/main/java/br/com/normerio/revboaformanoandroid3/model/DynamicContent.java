/*
 * Extends a content element with what a downloaded content folder needs: folder and manifest.json
 * hrefs, a bitmask of parts on disk, a last-access time, and a random local storage id. That id
 * names the content's folders under the app files directory. Shared resources pass from
 * descriptors on the "sharedResources" link, to SharedResource entities made by the factory in
 * postConstruct or updateWith, to joins written by persist when a change flag is set. Entities
 * loaded from the database read them lazily from the joins. Manifest and folio live only in memory
 * and signal when replaced, and every setter checks its ModificationKey first.
 */
package br.com.normerio.revboaformanoandroid3.model;

import br.com.normerio.revboaformanoandroid3.articlemodel.Folio;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.factory.EntityFactory;
import br.com.normerio.revboaformanoandroid3.model.joins.DynamicContentSharedResource;
import br.com.normerio.revboaformanoandroid3.model.vo.DynamicContentDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.DynamicContentManifestDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.EntityDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.LinkDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.SharedResourceDescriptor;
import br.com.normerio.revboaformanoandroid3.operation.refresh.EntityRefreshOperation;
import br.com.normerio.revboaformanoandroid3.signal.PropertyChange;
import br.com.normerio.revboaformanoandroid3.utils.ModificationKey;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

/**
 * Content downloaded as a folder of files described by a manifest: articles and dynamic banners.
 * The folder is purgeable.
 */
public abstract class DynamicContent<T extends DynamicContent<T>> extends ContentElement<T> implements Purgeable {

    /**
     * Parts of the content that are on disk. NOTHING, DOWNLOAD_INITIATED and PURGE_IN_PROGRESS
     * replace whatever was recorded; the other parts are added to it.
     */
    public enum DownloadPart {
        NOTHING,
        DOWNLOAD_INITIATED,
        MANIFEST_XML,
        MANIFEST_JSON,
        CONTENT,
        SHARED_RESOURCES,
        PURGE_IN_PROGRESS;

        /**
         * Bits per part: NOTHING 1, DOWNLOAD_INITIATED 2, MANIFEST_XML 4, MANIFEST_JSON 8, CONTENT
         * 16, SHARED_RESOURCES 32, PURGE_IN_PROGRESS 64. Reordering the constants changes these
         * bits and misreads stored values. NOTHING's bit is never stored, since NOTHING is kept as
         * 0.
         */
        int flag() {
            return 1 << ordinal();
        }
    }

    @Inject Context _context;
    @Inject EntityFactory _entityFactory;

    /**
     * Parsed from the downloaded manifest.xml; kept in memory only.
     */
    private volatile DynamicContentManifestDescriptor _manifest = null;

    /**
     * Read from the downloaded folio.xml or article.xml; kept in memory only. Stays null for
     * HTML content.
     */
    private volatile Folio _folio = null;

    /*
     * SHARED RESOURCES: loaded from the joins on first use; a descriptor's list replaces them and
     * persist saves the new joins.
     */
    private final Object _sharedResourcesLock = new Object();
    /**
     * Null means not loaded yet; getSharedResources then reads the joins.
     */
    private List<SharedResource> _sharedResources = null;
    /**
     * Descriptors held from the constructor until postConstruct turns them into entities and
     * clears them.
     */
    private List<SharedResourceDescriptor> _sharedResourceDescriptors = null;
    /**
     * Set when the list was created from, or replaced by, a descriptor; persist writes the joins
     * only then.
     */
    private boolean _sharedResourcesChanged = false;

    /*
     * ATTRIBUTES
     */
    /**
     * The content folder's href; it ends with "/" and the server answers it with manifest.xml.
     */
    @DatabaseField(columnName = "manifestHref")
    protected String _manifestHref;

    /**
     * The href of the content's manifest.json.
     */
    @DatabaseField(columnName = "contentHref")
    protected String _contentHref;

    @DatabaseField(columnName = "downloaded")
    private int _downloaded;

    @DatabaseField(columnName = "lastAccessedTime")
    private long _lastAccessedTime;

    @DatabaseField(columnName = "localStorageId")
    private String _localStorageId;

    /*
     * METHODS
     */
    public DynamicContent() {
        super();
    }

    public DynamicContent(EntityDescriptor desc) {
        super(desc);
        if (desc instanceof DynamicContentDescriptor) {
            _manifestHref = ((DynamicContentDescriptor) desc).manifestHref;
            _contentHref = ((DynamicContentDescriptor) desc).contentHref;
        }
        // A new id for each entity built from a descriptor; entities loaded by ORMLite take it
        // from the column instead, so getRoot keeps naming the same folder.
        _localStorageId = UUID.randomUUID().toString();

        // The resources are created in postConstruct, once the factory is injected.
        _sharedResourceDescriptors = getSharedResourceDescriptors(desc);
        // Without the link the content has no shared resources, so an empty list is set and
        // nothing is flagged for persist.
        if (_sharedResourceDescriptors == null) {
            _sharedResources = new ArrayList<SharedResource>();
        }
    }

    /**
     * The shells named by the descriptor's "sharedResources" link array, or null without the link.
     */
    private static List<SharedResourceDescriptor> getSharedResourceDescriptors(EntityDescriptor desc) {
        LinkDescriptor link = desc.links != null ? desc.links.get("sharedResources") : null;
        if (link == null) {
            return null;
        }
        // A link that carries no list gives an empty list, which replaces any existing resources;
        // items that are not descriptors are skipped.
        Object list = link.otherData.get("sharedResources");
        List<SharedResourceDescriptor> descriptors = new ArrayList<SharedResourceDescriptor>();
        if (list instanceof List) {
            for (Object item : (List<?>) list) {
                if (item instanceof SharedResourceDescriptor) {
                    descriptors.add((SharedResourceDescriptor) item);
                }
            }
        }
        return descriptors;
    }

    private List<SharedResource> createSharedResources(List<SharedResourceDescriptor> descriptors) {
        List<SharedResource> resources = new ArrayList<SharedResource>();
        for (SharedResourceDescriptor srd : descriptors) {
            // The result list keeps the descriptors' order.
            resources.add((SharedResource) _entityFactory.getOrCreateEntity(srd));
        }
        return resources;
    }

    @Override
    public void postConstruct() {
        super.postConstruct();

        synchronized (_sharedResourcesLock) {
            // Flagging the change makes the first persist write the joins for the new entity.
            if (_sharedResourceDescriptors != null) {
                _sharedResources = createSharedResources(_sharedResourceDescriptors);
                _sharedResourceDescriptors = null;
                _sharedResourcesChanged = true;
            }
        }
    }

    /**
     * Saves the content and, when they changed, its shared resources and their joins.
     */
    @Override
    public void persist() throws SQLException {
        super.persist();

        // Each resource is saved before the joins are set. The flag is cleared only after both
        // succeed, so an SQLException leaves it set for the next persist.
        synchronized (_sharedResourcesLock) {
            if (_sharedResourcesChanged) {
                for (SharedResource resource : _sharedResources) {
                    resource.persist();
                }
                DynamicContentSharedResource.setSharedResources(this, _sharedResources);
                _sharedResourcesChanged = false;
            }
        }
    }

    @Override
    public List<PropertyChange<T>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {
        // Passing true defers dispatch, so the href, shared-resource and inherited changes go out
        // together at the end.
        List<PropertyChange<T>> changeList = super.updateWith(key, caller, desc, true);

        if (desc instanceof DynamicContentDescriptor) {
            DynamicContentDescriptor dcd = (DynamicContentDescriptor) desc;
            T self = (T) this;

            _writeLock.lock();
            try {
                // Each href change marks the entity unpersisted on its own; null descriptor values
                // leave the hrefs untouched.
                if (dcd.manifestHref != null && !dcd.manifestHref.equals(_manifestHref)) {
                    changeList.add(new PropertyChange<T>(self, "manifestHref", _manifestHref, dcd.manifestHref, caller));
                    _manifestHref = dcd.manifestHref;
                    _persisted.set(false);
                }

                if (dcd.contentHref != null && !dcd.contentHref.equals(_contentHref)) {
                    changeList.add(new PropertyChange<T>(self, "contentHref", _contentHref, dcd.contentHref, caller));
                    _contentHref = dcd.contentHref;
                    _persisted.set(false);
                }
            } finally {
                _writeLock.unlock();
            }
        }

        List<SharedResourceDescriptor> sharedResourceDescriptors = getSharedResourceDescriptors(desc);
        if (sharedResourceDescriptors != null) {
            // The entities are made outside the lock, so the factory runs without holding
            // _sharedResourcesLock.
            List<SharedResource> resources = createSharedResources(sharedResourceDescriptors);
            synchronized (_sharedResourcesLock) {
                List<SharedResource> old = _sharedResources;
                // An unloaded list (null) always counts as changed; otherwise the lists compare
                // with List.equals, in order.
                if (old == null || !old.equals(resources)) {
                    changeList.add(new PropertyChange<T>((T) this, "sharedResources", old, resources, caller));
                    _sharedResources = resources;
                    _sharedResourcesChanged = true;
                }
            }
        }

        if (!suppressChangeSignal) {
            dispatchChanges(changeList);
        }
        return changeList;
    }

    /**
     * The same content folder means the same files, whatever the version says.
     */
    @Override
    public boolean isSimilar(EntityDescriptor desc) {
        if (!super.isSimilar(desc)) {
            return false;
        }
        if (!(desc instanceof DynamicContentDescriptor)) {
            return true;
        }
        String manifestHref = ((DynamicContentDescriptor) desc).manifestHref;
        _readLock.lock();
        try {
            // Example: a null descriptor href with a null stored href is similar, but a null
            // descriptor href with a stored "x/" is not.
            return manifestHref == null ? _manifestHref == null : manifestHref.equals(_manifestHref);
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * The href of the folder holding the content files. Resource hrefs in the manifest start with
     * it.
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
     * The href of the content's manifest.json.
     */
    public String getContentHref() {
        _readLock.lock();
        try {
            return _contentHref;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * The shared resources the content uses, in order; empty when it names none. Shells are
     * included as they are.
     */
    public List<SharedResource> getSharedResources() {
        synchronized (_sharedResourcesLock) {
            // Loaded once from the joins and cached. A failed load is logged and returns an empty
            // list without caching, so the next call retries.
            if (_sharedResources == null) {
                try {
                    _sharedResources = DynamicContentSharedResource.getSharedResources(this);
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the shared resources of %s", getId());
                    return new ArrayList<SharedResource>();
                }
            }
            // Returns a copy, so callers cannot change the cached list.
            return new ArrayList<SharedResource>(_sharedResources);
        }
    }

    public Folio getFolio() {
        return _folio;
    }

    public void setFolio(ModificationKey key, Object caller, Folio folio) {
        checkKey(key);
        // The field is volatile and written without the entity lock; the signal fires only when
        // the reference changes.
        Folio old = _folio;
        _folio = folio;
        if (old != folio) {
            List<PropertyChange<T>> changeList = new ArrayList<PropertyChange<T>>();
            changeList.add(new PropertyChange<T>((T) this, "folio", old, folio, caller));
            dispatchChanges(changeList);
        }
    }

    public DynamicContentManifestDescriptor getManifest() {
        return _manifest;
    }

    public void setManifest(ModificationKey key, Object caller, DynamicContentManifestDescriptor manifest) {
        checkKey(key);
        DynamicContentManifestDescriptor old = _manifest;
        _manifest = manifest;
        if (old != manifest) {
            List<PropertyChange<T>> changeList = new ArrayList<PropertyChange<T>>();
            changeList.add(new PropertyChange<T>((T) this, "manifest", old, manifest, caller));
            dispatchChanges(changeList);
        }
    }

    public boolean isDownloaded(DownloadPart part) {
        _readLock.lock();
        try {
            // NOTHING checks that no bit is set at all, because its own bit is never stored.
            if (part == DownloadPart.NOTHING) {
                return _downloaded == 0;
            }
            return (_downloaded & part.flag()) != 0;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * All of the content's own files are on disk.
     */
    public boolean isInstalled() {
        return isDownloaded(DownloadPart.CONTENT);
    }

    public void setDownloaded(ModificationKey key, Object caller, DownloadPart part) {
        checkKey(key);
        int old;
        int downloaded;
        _writeLock.lock();
        try {
            old = _downloaded;
            // Example: old 2 (initiated) plus MANIFEST_XML gives 6, and old 64 (purging) plus
            // CONTENT gives 16, dropping the purge bit. DOWNLOAD_INITIATED and PURGE_IN_PROGRESS
            // reset the mask to just their own bit, 2 or 64.
            switch (part) {
                case NOTHING:
                    downloaded = 0;
                    break;
                case DOWNLOAD_INITIATED:
                case PURGE_IN_PROGRESS:
                    downloaded = part.flag();
                    break;
                default:
                    downloaded = (old & ~DownloadPart.PURGE_IN_PROGRESS.flag()) | part.flag();
                    break;
            }
            // Repeating a part already recorded changes nothing: no persist flag and no signal.
            if (downloaded == old) {
                return;
            }
            _downloaded = downloaded;
            _persisted.set(false);
        } finally {
            _writeLock.unlock();
        }
        // Signalled after unlocking, so listeners do not run under the write lock.
        dispatchChanges(PropertyChange.createList((T) this, "downloaded", old, downloaded));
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
            // No change signal is sent for access times; only the persisted flag is cleared.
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
        // Temp and final folders sit apart under the files directory, as temp/content/<id> and
        // content/<id>.
        return new File(_context.getFilesDir(), "temp" + File.separator + "content" + File.separator + _localStorageId);
    }

    @Override
    public File getRoot() {
        return new File(_context.getFilesDir(), "content" + File.separator + _localStorageId);
    }
}
