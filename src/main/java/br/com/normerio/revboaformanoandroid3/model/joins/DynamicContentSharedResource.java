/*
 * Holds what every content-to-resource join shares: the row id, the foreign resource column and
 * lazy resolution of that resource. getSharedResources and setSharedResources pick the subclass
 * DAO from the content's type, so callers work with plain SharedResource lists. Replacing a
 * content's resources deletes all its old rows and then writes one row per resource.
 */
package br.com.normerio.revboaformanoandroid3.model.joins;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.Article;
import br.com.normerio.revboaformanoandroid3.model.DynamicBanner;
import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.model.SharedResource;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the joins between dynamic content and the shared resources it uses. Each kind of
 * dynamic content has its own table (ArticleSharedResource, DynamicBannerSharedResource), because
 * the foreign column names its own entity table.
 */
public abstract class DynamicContentSharedResource {

    /**
     * The id is contentId + "|" + resourceId: article "A1" with resource "R4" gives "A1|R4".
     */
    @DatabaseField(columnName = "id", id = true)
    protected String _id;

    @DatabaseField(columnName = "sharedResourceId", foreign = true)
    protected SharedResource _sharedResource;

    /**
     * A row read by the ORM holds a resource carrying only its id until getSharedResource swaps
     * in the stored resource.
     */
    private boolean _resourceResolved;

    protected DynamicContentSharedResource() {
        // Rows built by the ORM start unresolved, so the first getSharedResource call looks up the
        // stored resource.
        _resourceResolved = false;
    }

    protected DynamicContentSharedResource(DynamicContent<?> dynamicContent, SharedResource sharedResource) {
        _id = dynamicContent.getId() + "|" + sharedResource.getId();
        _sharedResource = sharedResource;
        // A row built in code already holds the full resource, so no lookup is needed.
        _resourceResolved = true;
    }

    public synchronized SharedResource getSharedResource() {
        // A row with no resource returns null without a query.
        if (!_resourceResolved && _sharedResource != null) {
            try {
                SharedResource stored = SharedResource.getDao().queryForId(_sharedResource.getId());
                // A resource that is not stored keeps its id-only object but still counts as
                // resolved, so there is no second query. A SQLException leaves the flag false, so
                // the next call tries again.
                if (stored != null) {
                    _sharedResource = stored;
                }
                _resourceResolved = true;
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the SharedResource of %s", _id);
            }
        }
        return _sharedResource;
    }

    /**
     * The shared resources stored for a dynamic content.
     */
    public static List<SharedResource> getSharedResources(DynamicContent<?> dynamicContent) throws SQLException {
        List<? extends DynamicContentSharedResource> joins;
        if (dynamicContent instanceof Article) {
            // queryForEq on a foreign column matches on the given object's id.
            joins = ArticleSharedResource.getDao().queryForEq("articleId", dynamicContent);
        } else if (dynamicContent instanceof DynamicBanner) {
            joins = DynamicBannerSharedResource.getDao().queryForEq("dynamicBannerId", dynamicContent);
        } else {
            // Any other kind of dynamic content is rejected before a query runs.
            throw new IllegalArgumentException("No shared resources for " + dynamicContent);
        }

        List<SharedResource> resources = new ArrayList<SharedResource>();
        for (DynamicContentSharedResource join : joins) {
            // Each join resolves its own resource, which costs one query per row on the first
            // call.
            resources.add(join.getSharedResource());
        }
        return resources;
    }

    /**
     * Replaces the stored shared resources of a dynamic content. The resources themselves are
     * saved by the caller.
     */
    public static void setSharedResources(DynamicContent<?> dynamicContent, List<SharedResource> sharedResources) throws SQLException {
        if (dynamicContent instanceof Article) {
            Article article = (Article) dynamicContent;
            Dao<ArticleSharedResource, String> dao = ArticleSharedResource.getDao();
            // Old rows are removed first so resources missing from the new list disappear; an
            // empty list leaves the article with no rows.
            List<ArticleSharedResource> old = dao.queryForEq("articleId", article);
            if (!old.isEmpty()) {
                dao.delete(old);
            }
            for (SharedResource resource : sharedResources) {
                // Rows are keyed by "articleId|resourceId", so a resource listed twice gives one
                // id and the second createOrUpdate only updates that row.
                dao.createOrUpdate(new ArticleSharedResource(article, resource));
            }
        } else if (dynamicContent instanceof DynamicBanner) {
            DynamicBanner banner = (DynamicBanner) dynamicContent;
            Dao<DynamicBannerSharedResource, String> dao = DynamicBannerSharedResource.getDao();
            // The banner branch follows the same delete-then-create steps against its own table
            // and column.
            List<DynamicBannerSharedResource> old = dao.queryForEq("dynamicBannerId", banner);
            if (!old.isEmpty()) {
                dao.delete(old);
            }
            for (SharedResource resource : sharedResources) {
                // As for articles, a repeated resource updates a single row.
                dao.createOrUpdate(new DynamicBannerSharedResource(banner, resource));
            }
        } else {
            throw new IllegalArgumentException("No shared resources for " + dynamicContent);
        }
    }
}
