/*
 * Runs two steps for a dynamic content's shared resources. First, a bucket downloads every
 * resource missing its CONTENT part. Then SetSharedResourcesOperation blocks those resources from
 * purging on behalf of the content. Both steps use the one resource list read when getItems is
 * called. The silent flag decides only whether progress from these steps is passed up.
 */
package br.com.normerio.revboaformanoandroid3.operation.download;

import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.model.SharedResource;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.operation.FileListDownloadOperation;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationFactory;
import br.com.normerio.revboaformanoandroid3.operation.OperationList;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;

import java.util.List;

import javax.inject.Inject;

/**
 * Gets the shared resources a piece of dynamic content uses onto disk, all at once, then records
 * them as in use by it. A silent list reports no progress.
 */
public class SharedResourcesDownloadOperationList extends OperationList {

    @Inject OperationFactory _operationFactory;

    private final DynamicContent _dynamicContent;
    private final Collection _parentCollection;
    private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;
    private final boolean _silent;

    public SharedResourcesDownloadOperationList(DynamicContent dynamicContent, CollectionElement collectionElement,
            FileListDownloadOperation.DownloadTaskProgressListener progressListener, boolean silent) {
        _dynamicContent = dynamicContent;
        // Only the element's collection is kept. A null element gives a null parent collection,
        // which is passed on to the bucket.
        _parentCollection = collectionElement != null ? collectionElement.getCollection() : null;
        _progressListener = progressListener;
        _silent = silent;
    }

    @Override
    protected OperationListItem[] getItems() {
        // Read once and captured by both items, so both steps work on the same list reference.
        final List<SharedResource> sharedResources = _dynamicContent.getSharedResources();

        OperationListItem downloadItem = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // The step runs when at least one resource lacks CONTENT. An empty list, or one
                // where every resource is done, skips the bucket.
                for (SharedResource sharedResource : sharedResources) {
                    if (!sharedResource.isDownloaded(SharedResource.DownloadPart.CONTENT)) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation<OperationProgress> operation = _operationFactory.createSharedResourcesDownloadOperationBucket(
                        _parentCollection, _dynamicContent, sharedResources, _progressListener);
                operation.start();
                return operation;
            }
        };

        OperationListItem setItem = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // Runs for any non-empty list, even when the bucket step was skipped because every
                // resource was on disk. Blockers are therefore registered on every run; only an
                // empty list skips it.
                return !sharedResources.isEmpty();
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation<OperationProgress> operation = _operationFactory.createSetSharedResourcesOperation(_dynamicContent);
                operation.start();
                return operation;
            }
        };

        return new OperationListItem[] { downloadItem, setItem };
    }

    @Override
    protected void updateProgress(OperationProgress progress) {
        if (!_silent) {
            super.updateProgress(progress);
        }
    }

    @Override
    public String getThreadDescription() {
        return _dynamicContent.getId();
    }
}
