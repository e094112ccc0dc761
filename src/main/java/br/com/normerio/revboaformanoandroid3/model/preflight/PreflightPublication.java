/*
 * Maps a one-column ORMLite table keyed by a string id. Its DAO is made on the first getDao call
 * through the statically injected PersistenceManager, under the table name "PreflightPublication",
 * and then kept in a static field for later calls.
 */
package br.com.normerio.revboaformanoandroid3.model.preflight;

import br.com.normerio.revboaformanoandroid3.persistence.PersistenceManager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import javax.inject.Inject;

/**
 * ORMLite table for a publication a preflight (preview) build lists.
 */
@DatabaseTable
public class PreflightPublication {

    @Inject
    static PersistenceManager _persistenceManager;

    static Dao<PreflightPublication, String> _dao = null;

    public static Dao<PreflightPublication, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(PreflightPublication.class, "PreflightPublication");
        }
        return _dao;
    }

    @DatabaseField(columnName = "id", id = true)
    private String _id;

    /**
     * ORMLite builds objects through this constructor when it reads rows.
     */
    public PreflightPublication() {
    }
}
