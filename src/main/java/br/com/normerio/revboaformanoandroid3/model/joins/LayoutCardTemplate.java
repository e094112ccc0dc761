/*
 * Links a layout to one card template it uses. EntityFactory builds a join once per layout and
 * template pair and runs postConstruct, which puts it in the ModelObjectCache so later lookups
 * return the same object. Unlike CollectionElement it keeps no written flag: each persist call
 * writes the row. A row read from the table holds a template with only its id, and getCardTemplate
 * swaps in the stored template on first use.
 */
package br.com.normerio.revboaformanoandroid3.model.joins;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.CardTemplate;
import br.com.normerio.revboaformanoandroid3.model.Layout;
import br.com.normerio.revboaformanoandroid3.persistence.ModelObjectCache;
import br.com.normerio.revboaformanoandroid3.persistence.PersistenceManager;
import br.com.normerio.revboaformanoandroid3.persistence.Persistent;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * ORMLite join between a layout and one of its card templates. The "layoutId" column is a foreign
 * Layout, so Layout finds its joins with queryForEq("layoutId", layout).
 */
@DatabaseTable
public class LayoutCardTemplate implements Persistent {

    /**
     * Static field: it must be injected before getDao is first called.
     */
    @Inject
    static PersistenceManager _persistenceManager;

    static Dao<LayoutCardTemplate, String> _dao = null;

    public static Dao<LayoutCardTemplate, String> getDao() throws SQLException {
        // Created once on first use and shared by all joins.
        if (_dao == null) {
            _dao = _persistenceManager.createDao(LayoutCardTemplate.class, "LayoutCardTemplate");
        }
        return _dao;
    }

    /**
     * Shared by all joins, so their persist writes never run at the same time.
     */
    public static final Object DATABASE_LOCK = new Object();

    public static String createId(Layout layout, CardTemplate template) {
        // Layout "L1" and template "T2" give "L1|T2"; both arguments must be non-null.
        return layout.getId() + "|" + template.getId();
    }

    /**
     * Stays false until postConstruct, which is what shouldPostConstruct reports.
     */
    private final AtomicBoolean _postConstructed = new AtomicBoolean(false);

    /**
     * A row read by the ORM holds a template carrying only its id until getCardTemplate swaps in
     * the stored template.
     */
    private boolean _templateResolved;

    /*
     * ATTRIBUTES
     */
    @DatabaseField(columnName = "id", id = true)
    private String _id;

    /**
     * The indexed foreign column stores the layout's id, which is what queryForEq("layoutId",
     * layout) matches.
     */
    @DatabaseField(columnName = "layoutId", foreign = true, index = true)
    private Layout _layout;

    @DatabaseField(columnName = "cardTemplateId", foreign = true)
    private CardTemplate _cardTemplate;

    /*
     * METHODS
     */
    public LayoutCardTemplate() {
        // Rows built by the ORM start unresolved, so the first getCardTemplate call queries the
        // stored template.
        _templateResolved = false;
    }

    public LayoutCardTemplate(Layout layout, CardTemplate template) {
        _id = createId(layout, template);
        _layout = layout;
        _cardTemplate = template;
        // Built from a full template, so no lookup is needed later.
        _templateResolved = true;
    }

    /**
     * @category Persistent
     */
    @Override
    public boolean shouldPostConstruct() {
        return !_postConstructed.get();
    }

    /**
     * @category Persistent
     */
    @Override
    public void postConstruct() {
        _postConstructed.set(true);

        // Registering under the class and id lets EntityFactory find this join before any row is
        // written; a failure is only logged.
        try {
            ((ModelObjectCache) getDao().getObjectCache()).silentPut(LayoutCardTemplate.class, _id, this);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a LayoutCardTemplate to the ModelObjectCache");
        }
    }

    public void persist() throws SQLException {
        synchronized (DATABASE_LOCK) {
            // Writes on every call, whether or not anything changed since the last write.
            getDao().createOrUpdate(this);
        }
    }

    public synchronized CardTemplate getCardTemplate() {
        // A missing template, meaning a null column, is returned as null without a query.
        if (!_templateResolved && _cardTemplate != null) {
            try {
                CardTemplate stored = CardTemplate.getDao().queryForId(_cardTemplate.getId());
                if (stored != null) {
                    _cardTemplate = stored;
                }
                // A template that is not stored keeps its id-only object but counts as resolved; a
                // SQLException leaves it unresolved, so the next call queries again.
                _templateResolved = true;
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the CardTemplate of %s", this);
            }
        }
        return _cardTemplate;
    }

    @Override
    public String toString() {
        return "LayoutCardTemplate[" + _id + "]";
    }
}
