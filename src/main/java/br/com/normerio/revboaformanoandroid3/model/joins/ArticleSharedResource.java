/*
 * Stores one row per article and shared resource pair; the id and resource column come from
 * DynamicContentSharedResource, and the indexed articleId column is what its static helpers query
 * with queryForEq("articleId", article).
 */
package br.com.normerio.revboaformanoandroid3.model.joins;

import br.com.normerio.revboaformanoandroid3.model.Article;
import br.com.normerio.revboaformanoandroid3.model.SharedResource;
import br.com.normerio.revboaformanoandroid3.persistence.PersistenceManager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import javax.inject.Inject;

/**
 * ORMLite join between an article and a shared resource it uses.
 */
@DatabaseTable
public class ArticleSharedResource extends DynamicContentSharedResource {

    /**
     * Static field: it must be injected before getDao is first called, or creating the DAO fails.
     */
    @Inject
    static PersistenceManager _persistenceManager;

    static Dao<ArticleSharedResource, String> _dao = null;

    public static Dao<ArticleSharedResource, String> getDao() throws SQLException {
        // Created on first use and then reused for every later call.
        if (_dao == null) {
            _dao = _persistenceManager.createDao(ArticleSharedResource.class, "ArticleSharedResource");
        }
        return _dao;
    }

    @DatabaseField(columnName = "articleId", foreign = true, index = true)
    private Article _article;

    /**
     * ORMLite builds rows read from the table through this constructor; the resource then stays
     * unresolved.
     */
    public ArticleSharedResource() {
        super();
    }

    public ArticleSharedResource(Article article, SharedResource sharedResource) {
        super(article, sharedResource);
        // Kept so ORMLite writes the article's id into the articleId column.
        _article = article;
    }
}
