/*
 * Stores one row per dynamic banner and shared resource pair; the id and resource column come from
 * DynamicContentSharedResource, and the indexed dynamicBannerId column is the key its static
 * helpers query when reading or replacing a banner's resources.
 */
package br.com.normerio.revboaformanoandroid3.model.joins;

import br.com.normerio.revboaformanoandroid3.model.DynamicBanner;
import br.com.normerio.revboaformanoandroid3.model.SharedResource;
import br.com.normerio.revboaformanoandroid3.persistence.PersistenceManager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import javax.inject.Inject;

/**
 * ORMLite join between a dynamic banner and a shared resource it uses.
 */
@DatabaseTable
public class DynamicBannerSharedResource extends DynamicContentSharedResource {

    /**
     * Static field: the graph must inject it before getDao runs for the first time, or the DAO
     * cannot be created.
     */
    @Inject
    static PersistenceManager _persistenceManager;

    static Dao<DynamicBannerSharedResource, String> _dao = null;

    public static Dao<DynamicBannerSharedResource, String> getDao() throws SQLException {
        // Built once on first use; later calls return the same DAO.
        if (_dao == null) {
            _dao = _persistenceManager.createDao(DynamicBannerSharedResource.class, "DynamicBannerSharedResource");
        }
        return _dao;
    }

    @DatabaseField(columnName = "dynamicBannerId", foreign = true, index = true)
    private DynamicBanner _dynamicBanner;

    /**
     * Used by ORMLite for rows read from the table; the resource is then resolved later by
     * getSharedResource.
     */
    public DynamicBannerSharedResource() {
        super();
    }

    public DynamicBannerSharedResource(DynamicBanner dynamicBanner, SharedResource sharedResource) {
        super(dynamicBanner, sharedResource);
        // Kept so ORMLite writes the banner's id into the dynamicBannerId column.
        _dynamicBanner = dynamicBanner;
    }
}
