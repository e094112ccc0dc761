/*
 * Operation that keeps asking the collection for the next page of its leading chunk until that
 * chunk reports complete, and waits for each load before asking again. It can be cancelled or
 * paused, and it checks for interruption before each page. As soon as one page load fails, it
 * fails with that load's throwable, or with a generic exception if there is none.
 */
package br.com.normerio.revboaformanoandroid3.operation.pinning;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;
import br.com.normerio.revboaformanoandroid3.operation.OperationState;
import br.com.normerio.revboaformanoandroid3.operation.collection.CollectionLoadMoreElementsOperation;
import br.com.normerio.revboaformanoandroid3.signal.collection.ISignalingPagedChunk;

/**
 * Iterates over a collection leading chunk, fetching all of
 * it's pages. This ensures that the Collection's relationship
 * with all the ContentElements is correct within the database.
 */
public class PinCollectionPagedChunksOperation extends Operation<OperationProgress> {

    private final Collection _collection;
    private final String _collectionId;

    public PinCollectionPagedChunksOperation(Collection collection) {
        super(false);
        // These flags let the interruption check below stop or pause the loop between pages.
        _isCancelable = true;
        _isPausable = true;
        _collection = collection;
        _collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable {

        // Begin fetching pages for the collection chunks
        ISignalingPagedChunk leadingChunk = _collection.getLeadingChunk();

        // A chunk that is already complete skips the loop, and only the final log line runs.
        while (!leadingChunk.isComplete()) {
            checkForInterruption();

            DpsLog.v(DpsLogCategory.PINNING, "Chunk size %d/%d. Fetching the next page of collection %s", leadingChunk.currentSize(), leadingChunk.totalSize(), _collectionId);
            CollectionLoadMoreElementsOperation op = _collection.loadMoreElements(leadingChunk, ISignalingPagedChunk.LoadMoreOption.NEXT);
            // Blocks this operation's thread until the page load ends, so pages are fetched one at
            // a time.
            op.waitForCompletion();

            if (op.getState() == OperationState.FAILED) {
                Throwable throwable = op.getThrowable();
                if (throwable != null) {
                    // Rethrowing the original throwable keeps its type, so a failure handler can
                    // still recognise a DistributionException.
                    throw throwable;
                } else {
                    throw new Exception("Failed to fetch the next page of collection " + _collectionId);
                }
            }

            // Re-read after each page so the end test uses the collection's current leading chunk
            // rather than the one fetched before the load.
            leadingChunk = _collection.getLeadingChunk();
        }

        DpsLog.v(DpsLogCategory.PINNING, "Chunk size %d/%d. Finished fetching pages for collection %s", leadingChunk.currentSize(), leadingChunk.totalSize(), _collectionId);
    }

    @Override
    public String getThreadDescription() {
        return _collectionId;
    }
}
