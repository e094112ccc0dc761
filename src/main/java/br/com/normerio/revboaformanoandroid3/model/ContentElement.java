/*
 * Adds a title, ad flag, access state, comma-joined product ids and thumbnail href to an
 * ORMLite-persisted entity. They are filled from a ContentElementDescriptor at construction and
 * merged by updateWith from later descriptors. Field reads and writes go through the inherited
 * read and write locks. updateWith gathers PropertyChange records from the superclass and this
 * class, then dispatches them once. isEntitled combines the access state with the injected
 * EntitlementService, and refreshEntitlements reuses or starts a RefreshEntitlementsOperation.
 */
package br.com.normerio.revboaformanoandroid3.model;

import br.com.normerio.revboaformanoandroid3.entitlement.EntitlementService;
import br.com.normerio.revboaformanoandroid3.model.vo.ContentElementDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.EntityDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.LinkDescriptor;
import br.com.normerio.revboaformanoandroid3.operation.RefreshEntitlementsOperation;
import br.com.normerio.revboaformanoandroid3.signal.PropertyChange;
import br.com.normerio.revboaformanoandroid3.utils.ModificationKey;

import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * An entity that can be an element of a collection: a collection itself or dynamic content. It
 * carries what the reader's entitlement depends on.
 */
public abstract class ContentElement<T extends ContentElement<T>> extends Entity<T> {

    /**
     * Access states that need no entitlement check in isEntitled; any other non-null value
     * requires one.
     */
    public static final String ACCESS_STATE_FREE = "free";
    public static final String ACCESS_STATE_METERED = "metered";

    /**
     * Static injection, so every instance shares it; only isEntitled uses it.
     */
    @Inject
    static EntitlementService _entitlementService;

    /*
     * ATTRIBUTES
     */
    @DatabaseField(columnName = "title")
    protected String _title;

    @DatabaseField(columnName = "isAd")
    protected boolean _isAd;

    @DatabaseField(columnName = "accessState")
    protected String _accessState;

    /**
     * Product ids joined with commas.
     */
    @DatabaseField(columnName = "productIds")
    protected String _productIds;

    @DatabaseField(columnName = "thumbnailHref")
    protected String _thumbnailHref;

    /*
     * METHODS
     */
    public ContentElement() {
        super();
    }

    public ContentElement(EntityDescriptor desc) {
        super(desc);

        // Other descriptors still set the thumbnail below, but the content fields keep their
        // defaults.
        if (desc instanceof ContentElementDescriptor) {
            ContentElementDescriptor ced = (ContentElementDescriptor) desc;
            _title = ced.title;
            // A missing isAd (a null Boolean) becomes false instead of failing to unbox.
            _isAd = ced.isAd != null && ced.isAd;
            _accessState = ced.accessState;
            _productIds = joinProductIds(ced.productIds);
        }
        _thumbnailHref = thumbnailHref(desc);
    }

    private static String thumbnailHref(EntityDescriptor desc) {
        // Only the "thumbnail" link is read; without it the href is null.
        LinkDescriptor thumbnail = desc.links.get("thumbnail");
        return thumbnail != null ? thumbnail.href : null;
    }

    private static String joinProductIds(List<String> productIds) {
        // Null and empty lists are both stored as null, so "no products" has one stored form; for
        // example, [a, b] joins to "a,b".
        if (productIds == null || productIds.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String productId : productIds) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(productId);
        }
        return builder.toString();
    }

    @Override
    public List<PropertyChange<T>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {
        // Passing true keeps the superclass from dispatching, so the changes from every level go
        // out in one dispatch at the end.
        List<PropertyChange<T>> changeList = super.updateWith(key, caller, desc, true);

        if (desc instanceof ContentElementDescriptor) {
            ContentElementDescriptor ced = (ContentElementDescriptor) desc;
            T self = (T) this;

            _writeLock.lock();
            try {
                // Each field follows the same rule: a null descriptor value means "not sent" and
                // keeps the stored value, and only a different non-null value records a change and
                // overwrites it.
                if (ced.title != null && !ced.title.equals(_title)) {
                    changeList.add(new PropertyChange<T>(self, "title", _title, ced.title, caller));
                    _title = ced.title;
                }

                if (ced.isAd != null && ced.isAd != _isAd) {
                    changeList.add(new PropertyChange<T>(self, "isAd", _isAd, ced.isAd, caller));
                    _isAd = ced.isAd;
                }

                if (ced.accessState != null && !ced.accessState.equals(_accessState)) {
                    changeList.add(new PropertyChange<T>(self, "accessState", _accessState, ced.accessState, caller));
                    _accessState = ced.accessState;
                }

                if (ced.productIds != null) {
                    String productIds = joinProductIds(ced.productIds);
                    // Compared in joined form; for example, stored "a,b" with [a, c] gives "a,c",
                    // which is a change. An empty list joins to null, so it clears stored ids. The
                    // old value is reported as a list split from the stored string.
                    if (productIds == null ? _productIds != null : !productIds.equals(_productIds)) {
                        changeList.add(new PropertyChange<T>(self, "productIds", getProductIdsUnlocked(), ced.productIds, caller));
                        _productIds = productIds;
                    }
                }

                String thumbnailHref = thumbnailHref(desc);
                if (thumbnailHref != null && !thumbnailHref.equals(_thumbnailHref)) {
                    changeList.add(new PropertyChange<T>(self, "thumbnailHref", _thumbnailHref, thumbnailHref, caller));
                    _thumbnailHref = thumbnailHref;
                }

                // The list also holds the superclass's changes, so a change on any level marks the
                // entity unpersisted.
                if (!changeList.isEmpty()) {
                    _persisted.set(false);
                }
            } finally {
                _writeLock.unlock();
            }
        }

        // Dispatch happens after the write lock has been released.
        if (!suppressChangeSignal) {
            dispatchChanges(changeList);
        }
        return changeList;
    }

    @Override
    public boolean isSimilar(EntityDescriptor desc) {
        if (!super.isSimilar(desc)) {
            return false;
        }
        if (!(desc instanceof ContentElementDescriptor)) {
            return true;
        }
        ContentElementDescriptor ced = (ContentElementDescriptor) desc;
        _readLock.lock();
        try {
            // Product ids compare as lists, order included, against the split stored string; null
            // descriptor ids are not compared.
            return equalOrUnset(ced.title, _title)
                    && equalOrUnset(ced.isAd, _isAd)
                    && equalOrUnset(ced.accessState, _accessState)
                    && (ced.productIds == null || ced.productIds.equals(getProductIdsUnlocked()));
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * The title shown for the element; null when the service gave none.
     */
    public String getTitle() {
        _readLock.lock();
        try {
            return _title;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * The href of the element's thumbnail image; null when it has none.
     */
    public String getThumbnailHref() {
        _readLock.lock();
        try {
            return _thumbnailHref;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean isAd() {
        _readLock.lock();
        try {
            return _isAd;
        } finally {
            _readLock.unlock();
        }
    }

    public String getAccessState() {
        _readLock.lock();
        try {
            return _accessState;
        } finally {
            _readLock.unlock();
        }
    }

    public List<String> getProductIds() {
        _readLock.lock();
        try {
            return getProductIdsUnlocked();
        } finally {
            _readLock.unlock();
        }
    }

    private List<String> getProductIdsUnlocked() {
        // Non-empty results are a fresh ArrayList each call; the empty case is the immutable
        // Collections.emptyList, which callers must not add to.
        if (_productIds == null || _productIds.isEmpty()) {
            return Collections.emptyList();
        }
        return new ArrayList<String>(Arrays.asList(_productIds.split(",")));
    }

    /**
     * Free and metered content is readable by anyone; protected content needs an entitlement to
     * one of its product ids.
     */
    public boolean isEntitled() {
        String accessState = getAccessState();
        // A null access state counts as free; the state and the product ids are read under
        // separate lock holds.
        if (accessState == null || ACCESS_STATE_FREE.equals(accessState) || ACCESS_STATE_METERED.equals(accessState)) {
            return true;
        }
        return _entitlementService.isEntitled(getProductIds());
    }

    /**
     * Reuses a running entitlement refresh of this element, otherwise starts a new one.
     */
    public RefreshEntitlementsOperation refreshEntitlements() {
        // Checking and starting under _refreshLock stops two concurrent callers from both starting
        // an operation; both get the same one.
        synchronized (_refreshLock) {
            RefreshEntitlementsOperation operation = getCurrentOperationOfType(RefreshEntitlementsOperation.class);
            if (operation == null) {
                operation = startOperation(_operationFactory.createRefreshEntitlementsOperation(this));
            }
            return operation;
        }
    }
}
