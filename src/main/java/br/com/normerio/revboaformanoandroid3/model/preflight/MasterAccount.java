/*
 * Maps a one-column ORMLite table keyed by a string id. The DAO is created on the first getDao
 * call from the statically injected PersistenceManager, under the table name "MasterAccount", and
 * the same one is returned from then on.
 */
package br.com.normerio.revboaformanoandroid3.model.preflight;

import br.com.normerio.revboaformanoandroid3.persistence.PersistenceManager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import javax.inject.Inject;

/**
 * ORMLite table for the account a preflight (preview) build signs in with.
 */
@DatabaseTable
public class MasterAccount {

    @Inject
    static PersistenceManager _persistenceManager;

    static Dao<MasterAccount, String> _dao = null;

    public static Dao<MasterAccount, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(MasterAccount.class, "MasterAccount");
        }
        return _dao;
    }

    @DatabaseField(columnName = "id", id = true)
    private String _id;

    /**
     * Takes no arguments, so ORMLite can build objects when it reads rows.
     */
    public MasterAccount() {
    }
}
