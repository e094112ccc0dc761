/*
 * Extends the entity update check of a collection with two follow-ups that run after super.doWork.
 * Unless only the visible collection is wanted, it asks each loaded, non-shell child collection to
 * check itself. When forceCheckAll is set, it also runs the shared-resource update check bucket
 * for the collection and waits for it. processDependencies hands a new descriptor to
 * CollectionDependencyHelper, together with whether the response lacked a visibility map.
 */
package br.com.normerio.revboaformanoandroid3.operation.update;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.model.FilteredCollection;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.model.joins.UnversionedReference;
import br.com.normerio.revboaformanoandroid3.model.vo.CollectionDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.EntityDescriptor;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationFactory;
import br.com.normerio.revboaformanoandroid3.operation.OperationState;
import br.com.normerio.revboaformanoandroid3.operation.helpers.CollectionDependencyHelper;
import br.com.normerio.revboaformanoandroid3.signal.collection.ISignalingPagedChunk;

import javax.inject.Inject;

/**
 * Update check of a collection, optionally of its loaded child collections and, when everything
 * is to be checked, of its content's shared resources.
 */
public class CollectionUpdateCheckOperation extends EntityUpdateCheckOperation<FilteredCollection> {

    @Inject
    CollectionDependencyHelper _helper;
    @Inject
    OperationFactory _operationFactory;

    /**
     * The same reference passed to super; its current collection is read only after super.doWork
     * has run.
     */
    private final UnversionedReference<FilteredCollection> _collectionReference;
    /**
     * When true, child collections are not checked; only this collection and, with forceCheckAll,
     * its shared resources are.
     */
    private final boolean _updateVisibleCollectionOnly;
    /**
     * Passed on to child checks and to the dependency helper, and turns on the shared-resource
     * bucket in doWork.
     */
    private final boolean _forceCheckAll;

    public CollectionUpdateCheckOperation(UnversionedReference<FilteredCollection> reference, boolean updateVisibleCollectionOnly, boolean forceCheckAll) {
        super(reference);
        _collectionReference = reference;
        _updateVisibleCollectionOnly = updateVisibleCollectionOnly;
        _forceCheckAll = forceCheckAll;
    }

    @Override
    protected void doWork() throws Throwable {
        // The base check runs first, so a new version is processed through processDependencies
        // before children and resources are looked at.
        super.doWork();

        FilteredCollection current = _collectionReference.getCurrent();
        if (!_updateVisibleCollectionOnly) {
            checkChildCollections(current);
        }
        if (_forceCheckAll) {
            Operation<?> operation = _operationFactory.createCollectionSharedResourceUpdateCheckOperationBucket(current);
            operation.start();
            operation.waitForCompletion();
            // A shared-resource check that does not complete is only logged; the collection's own
            // update check still succeeds.
            if (operation.getState() != OperationState.COMPLETED) {
                DpsLog.w(DpsLogCategory.SHARED_RESOURCE, operation.getThrowable(), "Shared resource update check of collection %s did not complete", current.getId());
            }
        }
    }

    /**
     * Runs for a new version only, before it is stored.
     */
    @Override
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable {
        CollectionDescriptor cd = (CollectionDescriptor) newDesc;
        // The last argument is true when the descriptor has no contentVisibilityResponse or that
        // response has no contentVisibilityMap.
        _helper.updateDependencies(cd, _collectionReference.getCurrent(), _forceCheckAll,
                cd.contentVisibilityResponse == null || cd.contentVisibilityResponse.contentVisibilityMap == null);
    }

    /**
     * Starts the check of each child collection loaded in the collection, each for itself only.
     */
    private void checkChildCollections(FilteredCollection collection) throws Exception {
        for (ISignalingPagedChunk chunk : collection.getChunks().getChunks()) {
            for (CollectionElement element : chunk.getElementsClone()) {
                ContentElement<?> contentElement = element.getContentElement();
                // Skips elements that are not FilteredCollections and shell elements.
                if (!(contentElement instanceof FilteredCollection) || contentElement.isShell()) {
                    continue;
                }
                // Looked up by entity id; a child without a stored reference is skipped.
                UnversionedReference<?> reference = UnversionedReference.getDao().queryForId(contentElement.getEntityId());
                if (reference != null) {
                    // forceCheckAll is passed on unchanged to each child's check.
                    reference.checkForUpdate(true, _forceCheckAll);
                }
            }
        }
    }
}
