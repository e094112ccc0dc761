/*
 * Keeps one card template row, stored through ORMLite, in step with the entity delivery service. A
 * template is built from a CardTemplateDescriptor. Later descriptors go through updateWith, which
 * changes only the fields the descriptor sets, records each one as a PropertyChange and clears the
 * persisted flag. The injected parser turns JSON into descriptors. Every field is guarded by the
 * entity's read/write locks, while the DAO is one class-wide object created lazily under
 * DATABASE_LOCK.
 */
package br.com.normerio.revboaformanoandroid3.model;

import br.com.normerio.revboaformanoandroid3.model.vo.CardTemplateDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.EntityDescriptor;
import br.com.normerio.revboaformanoandroid3.operation.refresh.EntityRefreshOperation;
import br.com.normerio.revboaformanoandroid3.persistence.PersistenceManager;
import br.com.normerio.revboaformanoandroid3.signal.PropertyChange;
import br.com.normerio.revboaformanoandroid3.utils.EntityDeliveryServiceParser;
import br.com.normerio.revboaformanoandroid3.utils.EntityDeliveryServiceParserException;
import br.com.normerio.revboaformanoandroid3.utils.ModificationKey;
import br.com.normerio.revboaformanoandroid3.utils.PrimitiveUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;

/**
 * ORMLite table for a card template: how one card of a layout looks (its size in layout cells,
 * colours and which texts it shows).
 */
@DatabaseTable
public class CardTemplate extends Entity<CardTemplate> {

    @Inject
    static PersistenceManager _persistenceManager;
    /**
     * Stays null until the first getDao call and is then shared by every instance.
     */
    static Dao<CardTemplate, String> _dao = null;

    /**
     * The lock makes two threads calling this for the first time end up with the same DAO, instead
     * of each creating one.
     */
    public static Dao<CardTemplate, String> getDao() throws SQLException {
        synchronized (DATABASE_LOCK) {
            if (_dao == null) {
                _dao = _persistenceManager.createDao(CardTemplate.class, "CardTemplate");
            }
            return _dao;
        }
    }

    /**
     * Shared by every CardTemplate instance; Layout also holds it while loading its template joins.
     */
    public static final Object DATABASE_LOCK = new Object();

    @Inject EntityDeliveryServiceParser _entityParser;

    /*
     * ATTRIBUTES
     */
    @DatabaseField(columnName = "cardType")
    private String _cardType;

    @DatabaseField(columnName = "width")
    private int _width;

    @DatabaseField(columnName = "height")
    private int _height;

    @DatabaseField(columnName = "backgroundColor")
    private int _backgroundColor;

    @DatabaseField(columnName = "titleColor")
    private int _titleColor;

    @DatabaseField(columnName = "showTitle")
    private boolean _showTitle;

    @DatabaseField(columnName = "showAbstract")
    private boolean _showAbstract;

    /*
     * METHODS
     */
    public CardTemplate() {
        super();
    }

    /**
     * A descriptor without a width or height gives a 1 by 1 template; the colours and flags go
     * through PrimitiveUtils.safeAssign instead.
     */
    public CardTemplate(CardTemplateDescriptor desc) {
        super(desc);
        _cardType = desc.cardType;
        _width = desc.width != null ? desc.width : 1;
        _height = desc.height != null ? desc.height : 1;
        _backgroundColor = PrimitiveUtils.safeAssign(desc.backgroundColor);
        _titleColor = PrimitiveUtils.safeAssign(desc.titleColor);
        _showTitle = PrimitiveUtils.safeAssign(desc.showTitle);
        _showAbstract = PrimitiveUtils.safeAssign(desc.showAbstract);
    }

    /**
     * @category Persistent
     */
    @Override
    protected Dao<CardTemplate, String> getInternalDao() throws SQLException {
        return getDao();
    }

    /**
     * @category Persistent
     */
    @Override
    protected Object getDatabaseLock() {
        // Hands out the same static lock that getDao synchronizes on.
        return DATABASE_LOCK;
    }

    public String getType() {
        // Fixed type name, the same string passed to createDao as the table name.
        return "CardTemplate";
    }

    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
        // Delegates to the injected parser; its parse exception reaches the caller unchanged.
        return _entityParser.parseCardTemplate(json);
    }

    @Override
    public List<PropertyChange<CardTemplate>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {
        // The base fields are updated with signals suppressed, so that their changes and this
        // class's go out in one dispatch at the end instead of two.
        List<PropertyChange<CardTemplate>> changeList = super.updateWith(key, caller, desc, true);

        // A descriptor of any other type only gets the base update.
        if (desc instanceof CardTemplateDescriptor) {
            CardTemplateDescriptor ctd = (CardTemplateDescriptor) desc;

            // A field is written only when the descriptor sets it and the value differs; null
            // keeps the stored value. Example: width 2 on a template of width 1 adds a
            // PropertyChange from 1 to 2 and stores 2, while a null width changes nothing.
            _writeLock.lock();
            try {
                if (ctd.cardType != null && !ctd.cardType.equals(_cardType)) {
                    changeList.add(new PropertyChange<CardTemplate>(this, "cardType", _cardType, ctd.cardType, caller));
                    _cardType = ctd.cardType;
                }

                // ctd.width is unboxed for the comparison with the int field, which is why the
                // null check has to come first.
                if (ctd.width != null && ctd.width != _width) {
                    changeList.add(new PropertyChange<CardTemplate>(this, "width", _width, ctd.width, caller));
                    _width = ctd.width;
                }

                if (ctd.height != null && ctd.height != _height) {
                    changeList.add(new PropertyChange<CardTemplate>(this, "height", _height, ctd.height, caller));
                    _height = ctd.height;
                }

                if (ctd.backgroundColor != null && ctd.backgroundColor != _backgroundColor) {
                    changeList.add(new PropertyChange<CardTemplate>(this, "backgroundColor", _backgroundColor, ctd.backgroundColor, caller));
                    _backgroundColor = ctd.backgroundColor;
                }

                if (ctd.titleColor != null && ctd.titleColor != _titleColor) {
                    changeList.add(new PropertyChange<CardTemplate>(this, "titleColor", _titleColor, ctd.titleColor, caller));
                    _titleColor = ctd.titleColor;
                }

                if (ctd.showTitle != null && ctd.showTitle != _showTitle) {
                    changeList.add(new PropertyChange<CardTemplate>(this, "showTitle", _showTitle, ctd.showTitle, caller));
                    _showTitle = ctd.showTitle;
                }

                if (ctd.showAbstract != null && ctd.showAbstract != _showAbstract) {
                    changeList.add(new PropertyChange<CardTemplate>(this, "showAbstract", _showAbstract, ctd.showAbstract, caller));
                    _showAbstract = ctd.showAbstract;
                }

                // Any change, including those the base update reported, marks the template as not
                // persisted.
                if (!changeList.isEmpty()) {
                    _persisted.set(false);
                }
            } finally {
                _writeLock.unlock();
            }
        }

        // Changes are dispatched after the write lock is released, so listeners never run inside
        // it; the list is returned either way.
        if (!suppressChangeSignal) {
            dispatchChanges(changeList);
        }
        return changeList;
    }

    public String getCardType() {
        // Every getter reads under the read lock, so it never sees a value while updateWith is
        // writing it.
        _readLock.lock();
        try {
            return _cardType;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Width in layout cells.
     */
    public int getWidth() {
        _readLock.lock();
        try {
            return _width;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Height in layout cells.
     */
    public int getHeight() {
        _readLock.lock();
        try {
            return _height;
        } finally {
            _readLock.unlock();
        }
    }

    public int getBackgroundColor() {
        _readLock.lock();
        try {
            return _backgroundColor;
        } finally {
            _readLock.unlock();
        }
    }

    public int getTitleColor() {
        _readLock.lock();
        try {
            return _titleColor;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean showTitle() {
        _readLock.lock();
        try {
            return _showTitle;
        } finally {
            _readLock.unlock();
        }
    }
}
