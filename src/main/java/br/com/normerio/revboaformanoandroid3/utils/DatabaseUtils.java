/*
 * Ad hoc ORMLite queries over the persisted model. The getOtherVersion methods return sibling rows
 * that share an entityId but not the given id. The other methods filter whole tables by a column:
 * collection class and visibility hash, download flags or pin state. Each method fills a fresh
 * ArrayList, so callers never share results, and it turns a SQLException into a log entry.
 */
package br.com.normerio.revboaformanoandroid3.utils;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.Article;
import br.com.normerio.revboaformanoandroid3.model.DynamicBanner;
import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.model.FilteredCollection;
import br.com.normerio.revboaformanoandroid3.model.Purgeable;
import br.com.normerio.revboaformanoandroid3.model.SharedResource;
import br.com.normerio.revboaformanoandroid3.model.joins.UnversionedReference;
import br.com.normerio.revboaformanoandroid3.persistence.PersistenceManager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Queries that span versions or tables. Values always go in as query arguments. A failed query is
 * logged and answers an empty list.
 */
@Singleton
public class DatabaseUtils {

    /**
     * Field-injected; only getOtherVersionDynamicContent uses it, to build a DAO for the runtime
     * class, while the other methods use the model classes' static getDao().
     */
    @Inject PersistenceManager _persistenceManager;

    @Inject
    public DatabaseUtils() {
    }

    /**
     * The stored versions of the same dynamic content other than this one, from its own table.
     */
    @SuppressWarnings("unchecked")
    public List<DynamicContent> getOtherVersionDynamicContent(DynamicContent dynamicContent) {
        List<DynamicContent> result = new ArrayList<DynamicContent>();
        try {
            // The DAO is created from the runtime subclass and its simple name, so an Article is
            // compared only with stored articles. Example: entityId E with rows of id 1, 2 and 3,
            // and this content's id 2, yields rows 1 and 3.
            Class<? extends DynamicContent> clazz = dynamicContent.getClass();
            Dao<? extends DynamicContent, String> dao = _persistenceManager.createDao(clazz, clazz.getSimpleName());
            result.addAll(dao.queryBuilder().where()
                    .eq("entityId", new SelectArg(dynamicContent.getEntityId()))
                    .and().ne("id", new SelectArg(dynamicContent.getId()))
                    .query());
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query other versions of %s", dynamicContent);
        }
        return result;
    }

    /**
     * The stored versions of a collection other than the one with this id. The list may be
     * changed by the caller.
     */
    public List<FilteredCollection> getOtherVersionFilteredCollections(String entityId, String id) {
        List<FilteredCollection> result = new ArrayList<FilteredCollection>();
        try {
            // Same entityId and id rule as above, on the collection table. The row with the given
            // id is never returned, and an unknown entityId gives an empty list.
            result.addAll(FilteredCollection.getDao().queryBuilder().where()
                    .eq("entityId", new SelectArg(entityId))
                    .and().ne("id", new SelectArg(id))
                    .query());
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query other versions of collection %s", entityId);
        }
        return result;
    }

    /**
     * The references to collections whose content visibility depends on the reader (they carry a
     * visibility hash).
     */
    public List<UnversionedReference> getAllUnversionedReferenceCollectionWithHash() {
        List<UnversionedReference> result = new ArrayList<UnversionedReference>();
        try {
            // Matches on the stored class name, so only references to FilteredCollection count,
            // and only those whose visibilityHash column is not null.
            result.addAll(UnversionedReference.getDao().queryBuilder().where()
                    .eq("currentClass", new SelectArg(FilteredCollection.class.getName()))
                    .and().isNotNull("visibilityHash")
                    .query());
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query the collection references with a visibility hash");
        }
        return result;
    }

    /**
     * Every stored dynamic content, shared resource and collection with something on disk (a
     * download state other than nothing).
     */
    public List<Purgeable> getDownloadedPurgeables() {
        List<Purgeable> result = new ArrayList<Purgeable>();
        try {
            // Dynamic content and shared resources record their parts as bit flags, 0 for nothing.
            result.addAll(Article.getDao().queryBuilder().where()
                    .ne("downloaded", new SelectArg(0)).query());
            // The four tables are queried one after another into the same list. If a later query
            // throws, the rows already added by the earlier ones are still returned.
            result.addAll(DynamicBanner.getDao().queryBuilder().where()
                    .ne("downloaded", new SelectArg(0)).query());
            result.addAll(SharedResource.getDao().queryBuilder().where()
                    .ne("downloaded", new SelectArg(0)).query());
            // Collections compare against their own DownloadPart.NOTHING constant rather than 0.
            result.addAll(FilteredCollection.getDao().queryBuilder().where()
                    .ne("downloaded", new SelectArg(FilteredCollection.DownloadPart.NOTHING)).query());
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query the downloaded purgeables");
        }
        return result;
    }

    /**
     * The stored collections with a pin state other than none.
     */
    public List<FilteredCollection> getPinnedFilteredCollections() {
        List<FilteredCollection> result = new ArrayList<FilteredCollection>();
        try {
            // Any pin state other than PinState.NONE counts as pinned.
            result.addAll(FilteredCollection.getDao().queryBuilder().where()
                    .ne("pinState", new SelectArg(FilteredCollection.PinState.NONE)).query());
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query the pinned collections");
        }
        return result;
    }
}
