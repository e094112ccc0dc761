/*
 * Persists dynamic banners in their own ORMLite table. The DAO is created lazily from the injected
 * PersistenceManager and shared by all instances. The superclass reaches it and its lock through
 * getInternalDao and getDatabaseLock. jsonToDescriptor turns a banner's JSON into a descriptor
 * with the injected parser.
 */
package br.com.normerio.revboaformanoandroid3.model;

import br.com.normerio.revboaformanoandroid3.model.vo.DynamicBannerDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.EntityDescriptor;
import br.com.normerio.revboaformanoandroid3.persistence.PersistenceManager;
import br.com.normerio.revboaformanoandroid3.utils.EntityDeliveryServiceParser;
import br.com.normerio.revboaformanoandroid3.utils.EntityDeliveryServiceParserException;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;

import javax.inject.Inject;

/**
 * ORMLite table for a dynamic banner: a banner whose face is HTML content downloaded like an
 * article's.
 */
@DatabaseTable
public class DynamicBanner extends DynamicContent<DynamicBanner> {

    @Inject
    static PersistenceManager _persistenceManager;
    static Dao<DynamicBanner, String> _dao = null;

    /**
     * Created once under DATABASE_LOCK, so concurrent first calls build only one DAO, and later
     * calls return the cached one. The lock is a static field initialized with the class, so it
     * exists before this runs.
     */
    public static Dao<DynamicBanner, String> getDao() throws SQLException {
        synchronized (DATABASE_LOCK) {
            if (_dao == null) {
                _dao = _persistenceManager.createDao(DynamicBanner.class, "DynamicBanner");
            }
            return _dao;
        }
    }

    public static final Object DATABASE_LOCK = new Object();

    @Inject EntityDeliveryServiceParser _entityParser;

    public DynamicBanner() {
        super();
    }

    public DynamicBanner(DynamicBannerDescriptor desc) {
        super(desc);
    }

    /**
     * @category Persistent
     */
    @Override
    protected Dao<DynamicBanner, String> getInternalDao() throws SQLException {
        return getDao();
    }

    /**
     * @category Persistent
     */
    @Override
    protected Object getDatabaseLock() {
        return DATABASE_LOCK;
    }

    /**
     * A constant type name, matching the table name given to createDao.
     */
    public String getType() {
        return "DynamicBanner";
    }

    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
        return _entityParser.parseDynamicBanner(json);
    }
}
