/*
 * ORMLite-backed article entity. Beyond the fields its parent keeps, it stores a product-ids link
 * and a fit-to-screen flag. updateWith merges them from a descriptor under the entity's write
 * lock, and the getters read them under the read lock. The table's DAO is created once per process
 * from the statically injected persistence manager, guarded by DATABASE_LOCK, which the parent
 * also gets through getDatabaseLock. A product-id refresh runs as an operation, and one running
 * refresh is shared by all callers for the same article.
 */
package br.com.normerio.revboaformanoandroid3.model;

import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.model.joins.UnversionedReference;
import br.com.normerio.revboaformanoandroid3.model.vo.ArticleDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.EntityDescriptor;
import br.com.normerio.revboaformanoandroid3.operation.download.RefreshProductIdsOperation;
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
 * ORMLite table for an article.
 */
@DatabaseTable
public class Article extends DynamicContent<Article> {

    @Inject
    static PersistenceManager _persistenceManager;
    /**
     * Created lazily by getDao; null until the first call.
     */
    static Dao<Article, String> _dao = null;

    public static Dao<Article, String> getDao() throws SQLException {
        // This needs the static persistence manager injected before the first call. The lock keeps
        // two threads from both creating a DAO.
        synchronized (DATABASE_LOCK) {
            if (_dao == null) {
                _dao = _persistenceManager.createDao(Article.class, "Article");
            }
            return _dao;
        }
    }

    public static final Object DATABASE_LOCK = new Object();

    /**
     * Injected per instance and used only by jsonToDescriptor.
     */
    @Inject EntityDeliveryServiceParser _entityParser;

    /*
     * ATTRIBUTES
     */
    @DatabaseField(columnName = "productIdsHref")
    private String _productIdsHref;

    @DatabaseField(columnName = "isFitToScreen")
    private boolean _isFitToScreen;

    /*
     * METHODS
     */
    public Article() {
        // ORMLite needs a no-argument constructor to build rows read from the table.
        super();
    }

    public Article(ArticleDescriptor desc) {
        super(desc);
        _productIdsHref = desc.productIdsHref;
        // A missing flag in the descriptor means not fit to screen.
        _isFitToScreen = desc.isFitToScreen != null && desc.isFitToScreen;
    }

    /**
     * @category Persistent
     */
    @Override
    protected Dao<Article, String> getInternalDao() throws SQLException {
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
        return "Article";
    }

    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
        return _entityParser.parseArticle(json);
    }

    @Override
    public List<PropertyChange<Article>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {
        // The parent is told to suppress its signal, so its changes and this class's changes are
        // dispatched together as one list below.
        List<PropertyChange<Article>> changeList = super.updateWith(key, caller, desc, true);

        if (desc instanceof ArticleDescriptor) {
            ArticleDescriptor ad = (ArticleDescriptor) desc;
            String productIdsHref = ad.productIdsHref;

            _writeLock.lock();
            try {
                // A null link means the value was not sent, so it never clears the stored link.
                if (productIdsHref != null && !productIdsHref.equals(_productIdsHref)) {
                    changeList.add(new PropertyChange<Article>(this, "productIdsHref", _productIdsHref, productIdsHref, caller));
                    _productIdsHref = productIdsHref;
                }

                // The descriptor's Boolean is unboxed for the comparison after the null check. For
                // example, stored false and descriptor true adds a change from false to true.
                if (ad.isFitToScreen != null && ad.isFitToScreen != _isFitToScreen) {
                    changeList.add(new PropertyChange<Article>(this, "isFitToScreen", _isFitToScreen, ad.isFitToScreen, caller));
                    _isFitToScreen = ad.isFitToScreen;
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

    public String getProductIdsHref() {
        _readLock.lock();
        try {
            return _productIdsHref;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Pages of a fit-to-screen article are scaled to the screen instead of scrolling.
     */
    public boolean isFitToScreen() {
        _readLock.lock();
        try {
            return _isFitToScreen;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * The publication this article is delivered in.
     */
    public UnversionedReference<Publication> getPublication() {
        return MainApplication.getPublication();
    }

    /**
     * Reuses a running product-id refresh of this article, otherwise starts a new one.
     */
    public RefreshProductIdsOperation refreshProductIds() {
        // The lookup and the start happen under one lock, so two callers cannot start two
        // refreshes of the same article.
        synchronized (_refreshLock) {
            RefreshProductIdsOperation operation = getCurrentOperationOfType(RefreshProductIdsOperation.class);
            if (operation == null) {
                operation = startOperation(_operationFactory.createRefreshProductIdsOperation(this));
            }
            return operation;
        }
    }
}
