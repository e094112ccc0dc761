/*
 * Stores one collection's visibility map as a single text column, keyed by the collection's row
 * id. setContentVisibilityMap writes both the text column and a cached unmodifiable map. Rows read
 * by the ORM have only the text, and getContentVisibilityMap parses it into the cache on first
 * use. isVisible treats elements the map does not name as visible, and persist writes the row
 * under DATABASE_LOCK.
 */
package br.com.normerio.revboaformanoandroid3.model;

import br.com.normerio.revboaformanoandroid3.persistence.PersistenceManager;
import br.com.normerio.revboaformanoandroid3.persistence.Persistent;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.inject.Inject;

/**
 * ORMLite table for the content visibility of one FilteredCollection: which of its elements (by
 * entityId) the signed-in reader may see. Elements the map does not name are visible.
 */
@DatabaseTable
public class FilteredCollectionData implements Persistent {

    @Inject
    static PersistenceManager _persistenceManager;
    /**
     * Shared by all instances and created on the first getDao call under DATABASE_LOCK.
     */
    static Dao<FilteredCollectionData, String> _dao = null;

    public static Dao<FilteredCollectionData, String> getDao() throws SQLException {
        synchronized (DATABASE_LOCK) {
            if (_dao == null) {
                _dao = _persistenceManager.createDao(FilteredCollectionData.class, "FilteredCollectionData");
            }
            return _dao;
        }
    }

    public static final Object DATABASE_LOCK = new Object();

    /**
     * Cache of _contentVisibility; on ORM-loaded rows it stays null until getContentVisibilityMap
     * parses the column.
     */
    private volatile Map<String, Boolean> _visibilityMap = null;
    private boolean _postConstructed = false;

    /*
     * ATTRIBUTES
     */
    /**
     * The row id of the FilteredCollection.
     */
    @DatabaseField(columnName = "id", id = true)
    private String _collectionId;

    /**
     * Entries "entityId=true|false" separated by new lines, sorted by entityId.
     */
    @DatabaseField(columnName = "contentVisibility")
    private String _contentVisibility;

    /*
     * METHODS
     */
    public FilteredCollectionData() {
    }

    public FilteredCollectionData(String collectionId, Map<String, Boolean> contentVisibilityMap) {
        _collectionId = collectionId;
        setContentVisibilityMap(contentVisibilityMap);
        // Built from data already in hand, so no post-construction is pending.
        _postConstructed = true;
    }

    /**
     * @category Persistent
     */
    @Override
    public synchronized boolean shouldPostConstruct() {
        return !_postConstructed;
    }

    /**
     * @category Persistent
     */
    @Override
    public synchronized void postConstruct() {
        _postConstructed = true;
    }

    public synchronized void setContentVisibilityMap(Map<String, Boolean> contentVisibilityMap) {
        if (contentVisibilityMap == null) {
            _contentVisibility = null;
            // A null map clears the column and leaves an empty cache, so every element is visible.
            _visibilityMap = Collections.emptyMap();
            return;
        }
        // The TreeMap copy sorts by entityId, so equal maps give the same text; a null key makes
        // it throw NullPointerException. Example: {b=true, a=false} is stored as
        // "a=false\nb=true\n".
        TreeMap<String, Boolean> sorted = new TreeMap<String, Boolean>(contentVisibilityMap);
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Boolean> entry : sorted.entrySet()) {
            builder.append(entry.getKey()).append('=').append(Boolean.TRUE.equals(entry.getValue())).append('\n');
        }
        _contentVisibility = builder.toString();
        _visibilityMap = Collections.unmodifiableMap(new HashMap<String, Boolean>(sorted));
    }

    public synchronized Map<String, Boolean> getContentVisibilityMap() {
        if (_visibilityMap == null) {
            Map<String, Boolean> map = new HashMap<String, Boolean>();
            if (_contentVisibility != null) {
                for (String line : _contentVisibility.split("\n")) {
                    // lastIndexOf keeps any '=' inside an entityId as part of the key. Lines with
                    // no '=' or with an empty key are skipped, and split drops the trailing empty
                    // line.
                    int separator = line.lastIndexOf('=');
                    if (separator > 0) {
                        // Boolean.valueOf gives true only for "true", ignoring case; any other
                        // text reads as false.
                        map.put(line.substring(0, separator), Boolean.valueOf(line.substring(separator + 1)));
                    }
                }
            }
            _visibilityMap = Collections.unmodifiableMap(map);
        }
        return _visibilityMap;
    }

    public boolean isVisible(String entityId) {
        Boolean visible = getContentVisibilityMap().get(entityId);
        // An element the map does not name counts as visible.
        return visible == null || visible;
    }

    public void persist() throws SQLException {
        synchronized (DATABASE_LOCK) {
            getDao().createOrUpdate(this);
        }
    }
}
