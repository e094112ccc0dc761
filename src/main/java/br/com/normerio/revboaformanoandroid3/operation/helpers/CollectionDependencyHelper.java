/*
 * Prepares what a collection descriptor depends on before the collection is stored. It fetches the
 * layout when it is unknown or a refresh is asked for, and replaces stored shell child collections
 * with the full descriptors embedded in the first elements page. It then applies content
 * visibility. Dependent operations are started here and waited on synchronously, so
 * updateDependencies blocks its caller and rethrows the first failure through waitForSuccess. The
 * visibility is applied to the loaded elements of a FilteredCollection and summed up as a hash on
 * the collection's UnversionedReference, which getVisibilityHash computes in an order-independent
 * way.
 */
package br.com.normerio.revboaformanoandroid3.operation.helpers;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.model.Entity;
import br.com.normerio.revboaformanoandroid3.model.FilteredCollection;
import br.com.normerio.revboaformanoandroid3.model.factory.EntityFactory;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.model.joins.UnversionedReference;
import br.com.normerio.revboaformanoandroid3.model.vo.CollectionDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.ContentElementDescriptor;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationFactory;
import br.com.normerio.revboaformanoandroid3.operation.OperationState;
import br.com.normerio.revboaformanoandroid3.signal.collection.ISignalingPagedChunk;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Brings in what a collection descriptor depends on (layout, full child collections, content
 * visibility) before the collection it describes is stored.
 */
@Singleton
public class CollectionDependencyHelper {

    /**
     * Field-injected after construction, so neither is usable inside the constructor.
     */
    @Inject
    EntityFactory _entityFactory;
    @Inject
    OperationFactory _operationFactory;

    @Inject
    public CollectionDependencyHelper() {
    }

    /**
     * @param refreshAll       true to fetch the layout again even when it is known
     * @param noVisibilityData true when the descriptor carries no content visibility
     */
    public void updateDependencies(CollectionDescriptor cd, Collection collection, boolean refreshAll, boolean noVisibilityData) throws Throwable {
        // Layout first, then child collections; each step waits for its operations, so a failure
        // stops the steps after it and leaves the visibility as it was.
        updateLayout(cd, refreshAll);
        updateShellCollections(cd);

        // A null map clears the visibility, and getVisibilityHash turns it into a null hash too.
        Map<String, Boolean> visibilityMap = noVisibilityData ? null : cd.contentVisibilityResponse.contentVisibilityMap;
        // Only applied when the passed collection is the one this descriptor describes, so the
        // elements of another collection are not marked.
        if (collection instanceof FilteredCollection && collection.isSame(cd)) {
            updateContentVisibility((FilteredCollection) collection, visibilityMap);
        }
        // Looked up by entity id alone; a missing reference is skipped and nothing is stored for
        // it.
        UnversionedReference<?> reference = UnversionedReference.getDao().queryForId(cd.entityId);
        if (reference != null) {
            reference.setVisibilityHash(getVisibilityHash(visibilityMap));
            // The descriptor was fetched for the reader signed in now, so its visibility is current.
            reference.setTryAutoVisibilityUpdate(false);
            reference.persist();
        }
    }

    /**
     * Stores the visibility on the collection and marks its loaded elements viewable or not.
     */
    public void updateContentVisibility(FilteredCollection collection, Map<String, Boolean> visibilityMap) throws SQLException {
        // The map is set and persisted before the elements are walked; each element's viewable
        // flag is then taken from the collection itself.
        collection.setContentVisibilityMap(null, this, visibilityMap);
        collection.persist();
        int hidden = 0;
        // Only elements held in the collection's chunks are touched.
        for (ISignalingPagedChunk chunk : collection.getChunks().getChunks()) {
            // Iterates a clone, leaving the chunk's own list untouched while each element is
            // persisted.
            for (CollectionElement element : chunk.getElementsClone()) {
                ContentElement<?> contentElement = element.getContentElement();
                // An element without a content element keeps its current viewable flag.
                if (contentElement == null) {
                    continue;
                }
                boolean visible = collection.isElementVisible(contentElement.getEntityId());
                if (!visible) {
                    // Counted only for the debug log below.
                    hidden++;
                }
                element.setViewable(visible);
                element.persist();
            }
        }
        DpsLog.d(DpsLogCategory.MODEL, "Content visibility of collection %s applied: %d hidden elements", collection.getId(), hidden);
    }

    /**
     * Identifies a visibility answer; null when it restricts nothing.
     */
    public String getVisibilityHash(Map<String, Boolean> visibilityMap) {
        // Example: both null and an empty map give null, the same answer as no restriction.
        if (visibilityMap == null || visibilityMap.isEmpty()) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        // Sorting through a TreeMap makes the text independent of map order: {b=false, a=true}
        // gives "a=true;b=false;".
        for (Map.Entry<String, Boolean> entry : new TreeMap<String, Boolean>(visibilityMap).entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append(';');
        }
        try {
            // SHA-1 over the UTF-8 text gives 20 bytes, written as 40 lowercase hex characters.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.toString().getBytes(Charset.forName("UTF-8")));
            StringBuilder hash = new StringBuilder();
            for (byte b : digest) {
                // The mask turns a negative byte such as -1 into 255, printed "ff" rather than a
                // sign-extended value.
                hash.append(String.format("%02x", b & 0xff));
            }
            return hash.toString();
        } catch (Exception e) {
            // If the digest cannot be made, the String hash in hex is used; it is at most 8
            // characters, so it never equals a 40-character SHA-1 hash.
            return Integer.toHexString(text.toString().hashCode());
        }
    }

    /**
     * The browse page needs the layout, so a layout known only as a shell is fetched now.
     */
    private void updateLayout(CollectionDescriptor cd, boolean refreshAll) throws Throwable {
        // A descriptor without a layout has nothing to fetch.
        if (cd.layout == null) {
            return;
        }
        Entity layout = _entityFactory.getOrCreateEntity(cd.layout);
        // Example: a known, non-shell layout with refreshAll false is left as stored.
        if (refreshAll || layout.isShell()) {
            DpsLog.v(DpsLogCategory.CONTENT_UPDATE, "Fetching layout %s of collection %s", layout.getId(), cd.entityId);
            // The caller's thread blocks until the refresh ends; a failure is rethrown.
            waitForSuccess(layout.refresh());
        }
    }

    /**
     * A child collection embedded in full in the descriptor's first elements page replaces the
     * shell stored for the same version.
     */
    private void updateShellCollections(CollectionDescriptor cd) throws Throwable {
        if (cd.elements == null) {
            return;
        }
        // All updates are started first and waited on afterwards, so they run together; a failure
        // ends the waiting, and later operations are left running unwaited.
        List<Operation<?>> operations = new ArrayList<Operation<?>>();
        for (ContentElementDescriptor element : cd.elements.elements) {
            // Only full, non-shell child collection descriptors can replace a shell.
            if (!(element instanceof CollectionDescriptor) || element.shell) {
                continue;
            }
            // The id is built from entity id and version, so only the same version is replaced.
            FilteredCollection stored = FilteredCollection.getDao().queryForId(Entity.createId(element.entityId, element.version));
            // A missing or already full stored collection is left alone.
            if (stored != null && stored.isShell()) {
                Operation<?> operation = _operationFactory.createCollectionShellInPlaceUpdateOperation(stored, (CollectionDescriptor) element);
                operation.start();
                operations.add(operation);
            }
        }
        for (Operation<?> operation : operations) {
            waitForSuccess(operation);
        }
    }

    private static void waitForSuccess(Operation<?> operation) throws Throwable {
        operation.waitForCompletion();
        // Any end state other than COMPLETED counts as failure.
        if (operation.getState() != OperationState.COMPLETED) {
            Throwable throwable = operation.getThrowable();
            // The operation's own throwable is rethrown as it is; with none, a new exception names
            // the operation class and its end state.
            throw throwable != null ? throwable
                    : new Exception(operation.getClass().getSimpleName() + " ended " + operation.getState());
        }
    }
}
