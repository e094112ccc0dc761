/*
 * Gathers the downloaded shared resources used by dynamic content in a collection's loaded chunks
 * and runs an update check for each, one at a time, inside this operation.
 * createUpdateCheckCreators builds one creator per distinct resource entity id, in the order the
 * resources are first met. The bucket variant reuses it to start the same checks together. doWork
 * starts each created operation and waits for it before starting the next, and checks for
 * interruption between them, so a cancel is noticed before the next resource.
 */
package br.com.normerio.revboaformanoandroid3.operation.update;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.model.SharedResource;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.model.joins.DynamicContentSharedResource;
import br.com.normerio.revboaformanoandroid3.model.joins.UnversionedReference;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationCreator;
import br.com.normerio.revboaformanoandroid3.operation.OperationFactory;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;
import br.com.normerio.revboaformanoandroid3.operation.OperationState;
import br.com.normerio.revboaformanoandroid3.signal.collection.ISignalingPagedChunk;
import br.com.normerio.revboaformanoandroid3.utils.SharedResourceUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks, one after another, whether the downloaded shared resources of a collection's loaded
 * content have newer versions. The SharedResourceUtils the factory hands over is not needed.
 */
public class CollectionSharedResourceUpdateCheckOperation extends Operation<OperationProgress> {

    private final Collection _collection;
    private final OperationFactory _operationFactory;

    public CollectionSharedResourceUpdateCheckOperation(Collection collection, OperationFactory operationFactory, SharedResourceUtils sharedResourceUtils) {
        super(false);
        // Marks the operation cancelable; the loop in doWork checks for interruption before each
        // resource.
        _isCancelable = true;
        _collection = collection;
        _operationFactory = operationFactory;
    }

    @Override
    protected void doWork() throws Throwable {
        Throwable failure = null;
        // The creator list is built once, up front, from the elements loaded at that moment;
        // elements loaded later are not part of this run.
        for (OperationCreator creator : createUpdateCheckCreators(_collection, _operationFactory)) {
            // Checked before each creator, so an interruption is noticed before the next check
            // starts.
            checkForInterruption();
            Operation<?> operation = creator.create();
            operation.start();
            // Blocks until this check ends, which keeps the checks strictly one after another.
            operation.waitForCompletion();
            // Any state other than COMPLETED counts as a failure; it is logged with the creator's
            // description and the loop goes on.
            if (operation.getState() != OperationState.COMPLETED) {
                DpsLog.w(DpsLogCategory.SHARED_RESOURCE, operation.getThrowable(), "Update check of shared resource %s failed", creator.getStringForLogging());
                // Only the first throwable is kept: with failures at resources 2 and 5 of 6, all
                // six are checked and resource 2's throwable is thrown.
                if (failure == null) {
                    failure = operation.getThrowable();
                }
            }
        }
        // Every resource is checked even after a failure; the first failure is reported at the end.
        if (failure != null) {
            throw failure;
        }
    }

    /**
     * One creator per downloaded shared resource used by the collection's loaded dynamic content.
     */
    @SuppressWarnings("unchecked")
    static List<OperationCreator> createUpdateCheckCreators(Collection collection, OperationFactory operationFactory) throws SQLException {
        // Keyed by entity id, so a resource used by several content elements gets one creator;
        // LinkedHashMap keeps first-seen order, which is the order the checks run in.
        Map<String, OperationCreator> creators = new LinkedHashMap<String, OperationCreator>();
        for (ISignalingPagedChunk chunk : collection.getChunks().getChunks()) {
            for (CollectionElement element : chunk.getElementsClone()) {
                ContentElement<?> contentElement = element.getContentElement();
                if (!(contentElement instanceof DynamicContent)) {
                    continue;
                }
                for (SharedResource sharedResource : DynamicContentSharedResource.getSharedResources((DynamicContent<?>) contentElement)) {
                    // Testing containsKey first avoids the download test and the database lookup
                    // for a resource already queued.
                    if (sharedResource == null || creators.containsKey(sharedResource.getEntityId())
                            || !sharedResource.isDownloaded(SharedResource.DownloadPart.CONTENT)) {
                        continue;
                    }
                    // The unversioned reference is looked up by the same entity id; a resource
                    // with no stored reference gets no creator.
                    UnversionedReference<SharedResource> reference = UnversionedReference.getDao().queryForId(sharedResource.getEntityId());
                    if (reference != null) {
                        creators.put(sharedResource.getEntityId(), new SharedResourceUpdateCheckOperationCreator(reference, collection, operationFactory));
                    }
                }
            }
        }
        DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "%d shared resources of collection %s to check", creators.size(), collection.getId());
        // The values are copied into a new list, so callers get a plain list independent of the
        // map.
        return new ArrayList<OperationCreator>(creators.values());
    }

    @Override
    public String getThreadDescription() {
        return _collection.getId();
    }
}
