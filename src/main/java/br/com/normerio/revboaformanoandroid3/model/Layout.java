/*
 * ORMLite-persisted entity for a layout: its type, cells per row, margins, gutter, cell aspect
 * ratio, background colour and flag, plus joins to card templates. It is built either empty, to be
 * filled from a table row, or from a `LayoutDescriptor`. `postConstruct` then registers the object
 * in the DAO's object cache. If the object is not yet persisted, `postConstruct` also turns the
 * descriptor's card templates into joins and saves them on the executor. `updateWith` merges a
 * newer descriptor under the inherited write lock and dispatches one change list. The getters read
 * under the read lock. `getCardTemplates` loads joins from the database lazily, but only for
 * objects that did not come from a descriptor.
 */
package br.com.normerio.revboaformanoandroid3.model;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.factory.EntityFactory;
import br.com.normerio.revboaformanoandroid3.model.joins.LayoutCardTemplate;
import br.com.normerio.revboaformanoandroid3.model.vo.CardTemplateDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.EntityDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.LayoutDescriptor;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.refresh.EntityRefreshOperation;
import br.com.normerio.revboaformanoandroid3.operation.refresh.LayoutRefreshOperation;
import br.com.normerio.revboaformanoandroid3.persistence.ModelObjectCache;
import br.com.normerio.revboaformanoandroid3.persistence.PersistenceManager;
import br.com.normerio.revboaformanoandroid3.persistence.Persistent;
import br.com.normerio.revboaformanoandroid3.signal.PropertyChange;
import br.com.normerio.revboaformanoandroid3.signal.Signal;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;
import br.com.normerio.revboaformanoandroid3.utils.EntityDeliveryServiceParser;
import br.com.normerio.revboaformanoandroid3.utils.EntityDeliveryServiceParserException;
import br.com.normerio.revboaformanoandroid3.utils.ModificationKey;
import br.com.normerio.revboaformanoandroid3.utils.PrimitiveUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

@DatabaseTable
public class Layout extends Entity<Layout> implements Persistent {

    @Inject
    static PersistenceManager _persistenceManager;
    /**
     * Created on the first `getDao` call from the statically injected manager, so static injection
     * must happen before any DAO use.
     */
    static Dao<Layout, String> _dao = null;

    public static Dao<Layout, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(Layout.class, "Layout");
        }
        return _dao;
    }

    /**
     * One monitor shared by every `Layout`, handed out through `getDatabaseLock`.
     */
    public static final Object DATABASE_LOCK = new Object();

    /*
	 * OTHERS
	 */
    @Inject EntityFactory _entityFactory;
    @Inject EntityDeliveryServiceParser _entityParser;

    /**
     * Null until `postConstruct`, so `getInvalidateSignal` and `invalidate` depend on
     * `postConstruct` having run.
     */
    private SignalFactory.SignalImpl<Void> _invalidateSignal;

    @Inject SignalFactory _signalFactory;

    /*
	 * SYNC
	 */
    private final List<LayoutCardTemplate> _templates = new ArrayList<LayoutCardTemplate>();

    /**
     * Set only by the descriptor constructor. `postConstruct` reads it to build the first joins.
     */
    private List<CardTemplateDescriptor> _cardTemplateDescriptors = null;

    private final AtomicBoolean _hasLoadedPublication = new AtomicBoolean(false);

    /**
     * False for an object filled from the table, so `getCardTemplates` queries the joins once.
     * True for an object built from a descriptor, whose joins come from `postConstruct`. The
     * object also serves as the monitor for that lazy load.
     */
    private final AtomicBoolean _hasLoadedTemplates = new AtomicBoolean(false);

    /*
	 * ATTRIBUTES
	 */
    @DatabaseField(columnName ="layoutType")
    private String _layoutType;

    /**
     * Filled from the descriptor's `cellsPerLine`; the two names refer to the same value.
     */
    @DatabaseField(columnName ="cellsPerRow")
    private int _cellsPerRow;

    @DatabaseField(columnName ="lateralMargin")
    private String _lateralMargin;

    @DatabaseField(columnName ="topMargin")
    private String _topMargin;

    @DatabaseField(columnName ="gutter")
    private String _gutter;

    @DatabaseField(columnName ="cellAspectRatio")
    private float _cellAspectRatio;

    /**
     * Stored as an int. A null colour in the descriptor becomes 0 in the constructor.
     */
    @DatabaseField(columnName="backgroundColor")
    private int _backgroundColor;

    @DatabaseField(columnName="useBackgroundImage")
    private boolean _useBackgroundImage;

    /*
	 * METHODS
	 */
    public Layout() {
        // ORMLite needs a no-argument constructor to build rows, and the inject adapter's `get`
        // uses it too. The fields keep their defaults and `_hasLoadedTemplates` stays false.
        super();
    }

    public Layout(LayoutDescriptor desc) {
        super(desc);

        _layoutType = desc.layoutType;

        _cellsPerRow = PrimitiveUtils.safeAssign(desc.cellsPerLine);

        _lateralMargin = desc.lateralMargin;

        _topMargin = desc.topMargin;

        _gutter = desc.gutter;

        _cellAspectRatio = PrimitiveUtils.safeAssign(desc.cellAspectRatio);

        // A null colour maps to 0 rather than failing on unboxing.
        _backgroundColor = desc.backgroundColor != null ? desc.backgroundColor : 0;

        _useBackgroundImage = PrimitiveUtils.safeAssign(desc.useBackgroundImage);

        // Templates may come embedded in the descriptor or under `links` in the `otherData` of
        // `cardTemplates`. If neither is present, the list stays null and `postConstruct` builds
        // no joins.
        if(desc.cardTemplates != null) {
            _cardTemplateDescriptors = desc.cardTemplates;
        } else {
            if(desc.links.get("cardTemplates") != null) {
                _cardTemplateDescriptors = (List<CardTemplateDescriptor>) desc.links.get("cardTemplates").otherData.get("cardTemplates");
            }
        }

        // The in-memory joins count as loaded, so `getCardTemplates` never queries the database
        // for this object.
        _hasLoadedTemplates.set(true);

        _hasLoadedPublication.set(true);
    }

    @Override
    public void postConstruct() {
        super.postConstruct();

        _invalidateSignal = _signalFactory.createSignal();

        // Puts this instance into the DAO's object cache under its id. The cast requires that
        // cache to be a `ModelObjectCache`. A failure is only logged, and construction goes on.
        try {
            ((ModelObjectCache)Layout.getDao().getObjectCache()).silentPut(Layout.class, getId(), this);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a Layout to the ModelObjectCache");
        }

        // Joins are built only for an object not yet marked persisted that received template
        // descriptors.
        if( _persisted.get() == false &&  _cardTemplateDescriptors != null) {

            for(CardTemplateDescriptor ctd: _cardTemplateDescriptors)
            {
                // Gets or creates one template and one join per descriptor, in descriptor order,
                // and adds each join to `_templates`.
                CardTemplate template = _entityFactory.getOrCreateCardTemplate(ctd);
                LayoutCardTemplate join = _entityFactory.getOrCreateLayoutCardTemplate(this, template);

                /*
                 * Recria o join
                 */
                _templates.add(join);
            }

            // The joins built here are saved, whatever an update later puts in _templates.
            final List<LayoutCardTemplate> joins = new ArrayList<LayoutCardTemplate>(_templates);
            // Saving runs on the executor, so `postConstruct` returns before the rows are written.
            // Each pair saves the join, then its template. A failing pair is logged and the loop
            // goes on to the next.
            _executor.execute(new Runnable() {

                public void run() {
                    for(LayoutCardTemplate join : joins)
                    {
                        try {
                            join.persist();
                            join.getCardTemplate().persist();
                        } catch (SQLException e) {
                            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add CardTemplate and Layout join!");
                        }

                    }
                }
            });
        }
    }

    /**
	 * @category Persistent
	 */
    @Override
	protected Dao<Layout, String> getInternalDao() throws SQLException {
        return getDao();
	}

    /**
     * @category Persistent
     */
    @Override
	protected Object getDatabaseLock() {
        return DATABASE_LOCK;
	}

    /******************************************************************************************************************/

    public String getType() {
        return "Layout";
    }

    /**
     * Parsing is delegated to the injected parser, which returns a `LayoutDescriptor`.
     */
    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
        return _entityParser.parseLayout(json);
    }

    public List<PropertyChange<Layout>> updateWith(final ModificationKey key, final Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {
        // Any other descriptor type is rejected before a lock is taken.
        if (!(desc instanceof LayoutDescriptor)) {
            throw new IllegalArgumentException("You must provide a LayoutDescriptor to update a Layout");
        }

        LayoutDescriptor layoutDescriptor = (LayoutDescriptor) desc;

        _writeLock.lock();
        // Passing `true` here keeps the base class's changes in `changeList` so that one combined
        // list is dispatched below. It runs after the write lock is taken, so base and layout
        // fields change together.
        List<PropertyChange<Layout>> changeList = super.updateWith(key, caller, desc, true);

        try {

            // Each field follows the same pattern: a null descriptor value leaves it as it is, and
            // a different value is recorded and then stored. For example, a gutter of "10" against
            // a stored "8" adds the change `gutter` 8→10. Equal values add nothing.
            if (layoutDescriptor.layoutType != null && !layoutDescriptor.layoutType.equals(_layoutType)) {
                changeList.add(new PropertyChange<Layout>(this, "layoutType", _layoutType, layoutDescriptor.layoutType, caller));
                _layoutType = layoutDescriptor.layoutType;
            }

            // `Integer.equals` compares by value against the autoboxed int. A `cellsPerLine` of 3
            // against a stored 3 is no change.
            if (layoutDescriptor.cellsPerLine != null && !layoutDescriptor.cellsPerLine.equals(_cellsPerRow)) {
                changeList.add(new PropertyChange<Layout>(this, "cellsPerRow", _cellsPerRow, layoutDescriptor.cellsPerLine, caller));
                _cellsPerRow = layoutDescriptor.cellsPerLine;
            }

            if (layoutDescriptor.lateralMargin != null && !layoutDescriptor.lateralMargin.equals(_lateralMargin)) {
                changeList.add(new PropertyChange<Layout>(this, "lateralMargin", _lateralMargin, layoutDescriptor.lateralMargin, caller));
                _lateralMargin = layoutDescriptor.lateralMargin;
            }

            if (layoutDescriptor.topMargin != null && !layoutDescriptor.topMargin.equals(_topMargin)) {
                changeList.add(new PropertyChange<Layout>(this, "topMargin", _topMargin, layoutDescriptor.topMargin, caller));
                _topMargin = layoutDescriptor.topMargin;
            }

            if (layoutDescriptor.gutter != null && !layoutDescriptor.gutter.equals(_gutter)) {
                changeList.add(new PropertyChange<Layout>(this, "gutter", _gutter, layoutDescriptor.gutter, caller));
                _gutter = layoutDescriptor.gutter;
            }

            if (layoutDescriptor.cellAspectRatio != null && !layoutDescriptor.cellAspectRatio.equals(_cellAspectRatio)) {
                changeList.add(new PropertyChange<Layout>(this, "cellAspectRatio", _cellAspectRatio, layoutDescriptor.cellAspectRatio, caller));
                _cellAspectRatio = layoutDescriptor.cellAspectRatio;
            }

            if (layoutDescriptor.backgroundColor != null && !layoutDescriptor.backgroundColor.equals(_backgroundColor)) {
                changeList.add(new PropertyChange<Layout>(this, "backgroundColor", _backgroundColor, layoutDescriptor.backgroundColor, caller));
                _backgroundColor = layoutDescriptor.backgroundColor;
            }

            if (layoutDescriptor.useBackgroundImage != null && !layoutDescriptor.useBackgroundImage.equals(_useBackgroundImage)) {
                changeList.add(new PropertyChange<Layout>(this, "useBackgroundImage", _useBackgroundImage, layoutDescriptor.useBackgroundImage, caller));
                _useBackgroundImage = layoutDescriptor.useBackgroundImage;
            }

            // When links carry templates, the join list is replaced outright. It is cleared, then
            // rebuilt in order, with the template and join saved on this thread. An entry whose
            // save throws is logged and left out of `_templates`. Template changes add no entry to
            // `changeList`.
            if (desc.links.get("cardTemplates") != null) {
                List<CardTemplateDescriptor> cardTemplateDescriptors = (List<CardTemplateDescriptor>) desc.links.get("cardTemplates").otherData.get("cardTemplates");
                _templates.clear();

                for (CardTemplateDescriptor ctd : cardTemplateDescriptors) {

                    try {
                        CardTemplate template = _entityFactory.getOrCreateCardTemplate(ctd);
                        LayoutCardTemplate join = _entityFactory.getOrCreateLayoutCardTemplate(this, template);

                        template.persist();
                        join.persist();

                        /*
                         * Recria o join
                         */
                        _templates.add(join);

                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add CardTemplate and Layout join!");
                    }
                }
            }

            // Only a recorded property change clears `_persisted`, so an update that touches only
            // templates keeps the current flag.
            if(!changeList.isEmpty()) {
                _persisted.set(false);
            }

        } finally {
            _writeLock.unlock();

            if(!changeList.isEmpty() && !suppressChangeSignal){
                // Dispatch happens after the write lock is released, so listeners run outside it.
                // It also happens in the `finally`, so the changes made so far are still reported
                // if a step throws.
                _changedSignal.dispatch(changeList);
            }
        }

        return changeList;
    }

    public EntityRefreshOperation refresh() {
        // While one `LayoutRefreshOperation` is current, calls share it; otherwise a new one is
        // created and started on the executor. A `DoubleStartException` is logged and the
        // operation is still returned.
        synchronized (_refreshLock) {
            LayoutRefreshOperation operation;
            Operation op = getCurrentStateChangingOperation();
            if (op instanceof LayoutRefreshOperation) {
                operation = (LayoutRefreshOperation) op;
            } else {
                operation = _operationFactory.createLayoutRefreshOperation(this);
                try { operation.start(_executor); } catch (Operation.DoubleStartException e) {DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");}
            }

            return operation;
        }
    }

    public int getBackgroundColor() {
        // Each getter reads under the read lock, so it never sees a value halfway through an
        // `updateWith` call.
        _readLock.lock();

        try {
            return _backgroundColor;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean useBackgroundImage() {
        _readLock.lock();

        try {
            return _useBackgroundImage;
        } finally {
            _readLock.unlock();
        }
    }

    public int getCellsPerRow() {
        _readLock.lock();

        try {
            return _cellsPerRow;
        } finally {
            _readLock.unlock();
        }
    }

    public String getLateralMargin() {
        _readLock.lock();

        try {
            return _lateralMargin;
        } finally {
            _readLock.unlock();
        }
    }

    public String getTopMargin() {
        _readLock.lock();

        try {
            return _topMargin;
        } finally {
            _readLock.unlock();
        }
    }

    public String getGutter() {
        _readLock.lock();

        try {
            return _gutter;
        } finally {
            _readLock.unlock();
        }
    }

    public float getCellAspectRatio() {
        _readLock.lock();

        try {
            return _cellAspectRatio;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Loads the joins from the database at most once. The flag is set before the query, so a
     * failed load is not retried. A copy is returned, so a later update cannot change it mid-walk.
     */
    public List<LayoutCardTemplate> getCardTemplates() {

        synchronized (_hasLoadedTemplates) {
            if (!_hasLoadedTemplates.getAndSet(true)) {

                // The join table is queried while holding `CardTemplate`'s database lock.
                synchronized (CardTemplate.DATABASE_LOCK) {

                    try {
                        _templates.clear();
                        // Selects every join whose `layoutId` column refers to this layout.
                        _templates.addAll(LayoutCardTemplate.getDao().queryForEq("layoutId", this));
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load LayoutCardTemplates from Database for: " + this);
                    }
                }
            }
        }

        _readLock.lock();

        try {
            // The copy is taken under the read lock so that it does not overlap a rebuild in
            // `updateWith`.
            return new ArrayList<LayoutCardTemplate>(_templates);
        } finally {
            _readLock.unlock();
        }
    }

    public boolean hasTemplate(CardTemplate template) {

        // This may trigger the lazy load. It compares by `equals` and returns false when there are
        // no joins.
        for (LayoutCardTemplate lct : getCardTemplates()) {
            if (lct.getCardTemplate().equals(template)) {
                return true;
            }
        }

        return false;
    }

    public Signal<Void>getInvalidateSignal() {
        return _invalidateSignal;
    }

    public void invalidate() {
        // Sends a null payload to every listener of the invalidate signal; no other state changes.
        _invalidateSignal.dispatch(null);
    }
}
