/*
 * Pages a collection forward on a worker thread until a target element is loaded, waiting on each
 * refresh or page-load operation the collection hands back. It is cancelable but neither pausable
 * nor state-changing. A cancel takes effect between pages and does not reach the load already in
 * flight. Running out of pages without finding the target is logged and still ends COMPLETED.
 */
package br.com.normerio.revboaformanoandroid3.operation.collection;

import br.com.normerio.revboaformanoandroid3.collectionview.controller.LoadAtTarget;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;
import br.com.normerio.revboaformanoandroid3.operation.OperationState;
import br.com.normerio.revboaformanoandroid3.signal.collection.ISignalingPagedChunk;

/**
 * Loads a collection's elements page after page into the leading chunk until the target element
 * is among them (the first page when there is no target).
 */
public class CollectionLoadElementsOperation extends Operation<OperationProgress> {

    private final Collection _collection;
    private final LoadAtTarget _loadAtTarget;

    public CollectionLoadElementsOperation(Collection collection, LoadAtTarget loadAtTarget) {
        super(false);
        _isCancelable = true;
        _collection = collection;
        _loadAtTarget = loadAtTarget;
    }

    @Override
    protected void doWork() throws Throwable {
        // A null target means only the first page is wanted; see isLoaded.
        String targetName = _loadAtTarget != null ? _loadAtTarget.getEntityName() : null;
        // A collection known only from a link has no elements href yet.
        if (_collection.isShell()) {
            waitForSuccess(_collection.refresh());
        }
        ISignalingPagedChunk leadingChunk = _collection.getLeadingChunk();

        while (!isLoaded(leadingChunk, targetName)) {
            // With no NEXT page left the method returns instead of throwing, so the caller sees
            // success with whatever is loaded.
            if (!leadingChunk.canLoadMore(ISignalingPagedChunk.LoadMoreOption.NEXT)) {
                DpsLog.w(DpsLogCategory.MODEL, "All %d elements of collection %s are loaded and %s is not among them",
                        leadingChunk.currentSize(), _collection.getId(), targetName);
                return;
            }
            checkForInterruption();
            waitForSuccess(_collection.loadMoreElements(leadingChunk, ISignalingPagedChunk.LoadMoreOption.NEXT));
            // Re-read after every page, so each check uses whichever chunk the collection now
            // reports as leading.
            leadingChunk = _collection.getLeadingChunk();
        }
        DpsLog.v(DpsLogCategory.MODEL, "Collection %s has %d elements loaded for %s", _collection.getId(), leadingChunk.currentSize(), _loadAtTarget);
    }

    /**
     * A target is looked for in every chunk, since a chunk loaded earlier may already hold it.
     */
    private boolean isLoaded(ISignalingPagedChunk leadingChunk, String targetName) {
        if (targetName == null) {
            // Without a target this is true once the chunk has any element, or when it is empty
            // and has no next page, so an empty collection finishes without loading.
            return leadingChunk.currentSize() > 0 || !leadingChunk.canLoadMore(ISignalingPagedChunk.LoadMoreOption.NEXT);
        }
        for (ISignalingPagedChunk chunk : _collection.getChunks().getChunks()) {
            // Every chunk is searched, not just the leading one; elements with a null content
            // element are skipped, and names must match exactly.
            for (CollectionElement element : chunk.getElementsClone()) {
                ContentElement<?> contentElement = element.getContentElement();
                if (contentElement != null && targetName.equals(contentElement.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void waitForSuccess(Operation<?> operation) throws Throwable {
        // waitForCompletion throws OperationException if the collection returned an operation that
        // was never started.
        operation.waitForCompletion();
        if (operation.getState() != OperationState.COMPLETED) {
            Throwable throwable = operation.getThrowable();
            // The child's own throwable is rethrown, so this operation ends FAILED with the real
            // cause. A child that ended without one, such as a cancelled page load, gets a generic
            // Exception naming its state.
            throw throwable != null ? throwable
                    : new Exception(operation.getClass().getSimpleName() + " of collection " + _collection.getId() + " ended " + operation.getState());
        }
    }

    @Override
    public String getThreadDescription() {
        return _collection.getId();
    }
}
