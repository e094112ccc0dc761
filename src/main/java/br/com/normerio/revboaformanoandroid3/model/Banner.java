/*
 * ORMLite-backed banner entity: a content element with a tap action and a web address. Like the
 * other entities, it shares one lazily created DAO per class under DATABASE_LOCK. updateWith
 * merges descriptor values under the write lock, and the getters read them under the read lock.
 * Only non-null descriptor values that differ from the stored ones change a field, and each such
 * change adds a property change. Any change clears the persisted flag so the row is saved again.
 */
package br.com.normerio.revboaformanoandroid3.model;

import br.com.normerio.revboaformanoandroid3.model.vo.BannerDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.EntityDescriptor;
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
 * ORMLite table for a banner: a card in a collection that opens a web address when tapped.
 */
@DatabaseTable
public class Banner extends ContentElement<Banner> {

    /**
     * Nothing here checks the stored tap action against this value; any string from the descriptor
     * is kept.
     */
    public static final String TAP_ACTION_WEB = "web";

    @Inject
    static PersistenceManager _persistenceManager;
    /**
     * Created lazily by getDao; null until the first call.
     */
    static Dao<Banner, String> _dao = null;

    public static Dao<Banner, String> getDao() throws SQLException {
        // This needs the static persistence manager injected before the first call. The lock keeps
        // two threads from both creating a DAO.
        synchronized (DATABASE_LOCK) {
            if (_dao == null) {
                _dao = _persistenceManager.createDao(Banner.class, "Banner");
            }
            return _dao;
        }
    }

    public static final Object DATABASE_LOCK = new Object();

    @Inject EntityDeliveryServiceParser _entityParser;

    /*
     * ATTRIBUTES
     */
    @DatabaseField(columnName = "tapAction")
    private String _tapAction;

    @DatabaseField(columnName = "url")
    private String _url;

    /*
     * METHODS
     */
    public Banner() {
        // ORMLite needs a no-argument constructor to build rows read from the table.
        super();
    }

    public Banner(BannerDescriptor desc) {
        super(desc);
        _tapAction = desc.tapAction;
        // Values are copied as given, so a new banner may start with a null tap action or url.
        _url = desc.url;
    }

    /**
     * @category Persistent
     */
    @Override
    protected Dao<Banner, String> getInternalDao() throws SQLException {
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
        return "Banner";
    }

    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
        return _entityParser.parseBanner(json);
    }

    @Override
    public List<PropertyChange<Banner>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {
        // The parent's signal is suppressed so that all changes go out together as one list below.
        List<PropertyChange<Banner>> changeList = super.updateWith(key, caller, desc, true);

        if (desc instanceof BannerDescriptor) {
            BannerDescriptor bd = (BannerDescriptor) desc;

            _writeLock.lock();
            try {
                // For example, stored tap action null and descriptor "web" adds a change from null
                // to "web". A null in the descriptor leaves the stored value alone.
                if (bd.tapAction != null && !bd.tapAction.equals(_tapAction)) {
                    changeList.add(new PropertyChange<Banner>(this, "tapAction", _tapAction, bd.tapAction, caller));
                    _tapAction = bd.tapAction;
                }

                // The same rule as for the tap action: a null url is never written over a stored
                // one.
                if (bd.url != null && !bd.url.equals(_url)) {
                    changeList.add(new PropertyChange<Banner>(this, "url", _url, bd.url, caller));
                    _url = bd.url;
                }

                if (!changeList.isEmpty()) {
                    // Any change, including one made by the parent, marks the row as needing to be
                    // saved again.
                    _persisted.set(false);
                }
            } finally {
                _writeLock.unlock();
            }
        }

        if (!suppressChangeSignal) {
            // The combined list is dispatched only when the caller did not ask to suppress it, and
            // it is returned either way.
            dispatchChanges(changeList);
        }
        return changeList;
    }

    public String getTapAction() {
        _readLock.lock();
        try {
            return _tapAction;
        } finally {
            _readLock.unlock();
        }
    }

    public String getUrl() {
        _readLock.lock();
        try {
            return _url;
        } finally {
            _readLock.unlock();
        }
    }
}
