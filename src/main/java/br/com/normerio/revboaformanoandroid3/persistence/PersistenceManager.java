package br.com.normerio.revboaformanoandroid3.persistence;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands out one DAO per table class. ApplicationOpenHelper.onCreate creates nothing, so a table is
 * created here the first time its DAO is asked for. Every DAO shares the ModelObjectCache, so a
 * row loaded twice is the same object and rows the ORM builds get injected.
 */
@Singleton
public class PersistenceManager {

    @Inject ApplicationOpenHelper _openHelper;
    @Inject ModelObjectCache _objectCache;

    /**
     * Keyed by table class; it is read and written only inside the synchronized createDao.
     */
    private final Map<Class<?>, Dao<?, String>> _daos = new HashMap<Class<?>, Dao<?, String>>();

    @Inject
    public PersistenceManager() {
    }

    /**
     * The DAO of a table class whose id is a String. The name only labels the table in the log.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> Dao<T, String> createDao(Class<T> clazz, String name) throws SQLException {
        // The unchecked cast holds because each entry is stored under the class its DAO was
        // created for.
        Dao<T, String> dao = (Dao<T, String>) _daos.get(clazz);
        if (dao == null) {
            ConnectionSource connectionSource = _openHelper.getConnectionSource();
            dao = DaoManager.createDao(connectionSource, clazz);
            // The first write access opens the database, which runs UpgradeHelper when the stored
            // version is older, before the table is created.
            TableUtils.createTableIfNotExists(connectionSource, clazz);
            // The cache is set before the DAO is stored, so every caller gets the cache-backed
            // DAO.
            dao.setObjectCache(_objectCache);
            // Stored only after table creation succeeded; if createTableIfNotExists throws,
            // nothing is cached and the next call tries again.
            _daos.put(clazz, dao);
            DpsLog.d(DpsLogCategory.DATABASE, "DAO ready for %s (table %s)", name, dao.getTableName());
        }
        return dao;
    }
}
