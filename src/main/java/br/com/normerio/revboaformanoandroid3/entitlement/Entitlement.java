/*
 * ORMLite-mapped row per product id with its source and grant time; its DAO comes from the
 * statically injected PersistenceManager.
 */
package br.com.normerio.revboaformanoandroid3.entitlement;

import br.com.normerio.revboaformanoandroid3.persistence.PersistenceManager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import javax.inject.Inject;

/**
 * ORMLite table of the product ids the reader may open: one row per entitled product id, granted
 * either by the entitlement service for the signed-in user or by a store purchase.
 */
@DatabaseTable(tableName = "Entitlement")
public class Entitlement {

    /**
     * Values meant for the source column.
     */
    public static final String SOURCE_SERVICE = "service";
    public static final String SOURCE_PURCHASE = "purchase";

    @Inject
    static PersistenceManager _persistenceManager;

    /**
     * The PersistenceManager keeps the DAO; the static _persistenceManager must be injected first.
     */
    public static Dao<Entitlement, String> getDao() throws SQLException {
        // The table name passed here matches the @DatabaseTable name.
        return _persistenceManager.createDao(Entitlement.class, "Entitlement");
    }

    /**
     * The product id is the table's id column, so the table holds at most one row per product.
     */
    @DatabaseField(id = true, columnName = "productId")
    private String _productId;

    @DatabaseField(columnName = "source")
    private String _source;

    @DatabaseField(columnName = "grantedTime")
    private long _grantedTime;

    /**
     * ORMLite builds rows read from the table through this no-argument constructor and then sets
     * the fields.
     */
    public Entitlement() {
        // ORM
    }

    public Entitlement(String productId, String source, long grantedTime) {
        _productId = productId;
        _source = source;
        _grantedTime = grantedTime;
    }

    public String getProductId() {
        return _productId;
    }

    public String getSource() {
        return _source;
    }

    @Override
    public String toString() {
        return "Entitlement[" + _productId + ", " + _source + "]";
    }
}
