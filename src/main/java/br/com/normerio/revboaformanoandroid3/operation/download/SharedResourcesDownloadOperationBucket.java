/*
 * Builds one SharedResourceDownloadOperationList for each shared resource whose CONTENT part is
 * not yet set. Each list is started as soon as it is built, and all are returned to the bucket
 * base class. Every list gets the same parent collection, content and progress listener.
 */
package br.com.normerio.revboaformanoandroid3.operation.download;

import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.model.SharedResource;
import br.com.normerio.revboaformanoandroid3.operation.FileListDownloadOperation;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationBucket;
import br.com.normerio.revboaformanoandroid3.operation.OperationFactory;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Downloads several shared resources side by side, one SharedResourceDownloadOperationList each.
 * Resources already on disk are left out.
 */
public class SharedResourcesDownloadOperationBucket extends OperationBucket {

    @Inject OperationFactory _operationFactory;

    private final Collection _parentCollection;
    private final DynamicContent _dynamicContent;
    private final List<SharedResource> _sharedResources;
    private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;

    public SharedResourcesDownloadOperationBucket(Collection parentCollection, DynamicContent dynamicContent,
            List<SharedResource> sharedResources, FileListDownloadOperation.DownloadTaskProgressListener progressListener) {
        _parentCollection = parentCollection;
        _dynamicContent = dynamicContent;
        _sharedResources = sharedResources;
        _progressListener = progressListener;
    }

    @Override
    protected List<Operation<?>> submitOperations() throws Exception {
        List<Operation<?>> operations = new ArrayList<Operation<?>>();
        for (SharedResource sharedResource : _sharedResources) {
            // Resources already marked CONTENT are left out, and if all are, the returned list is
            // empty. For example, 4 resources with 1 done yield 3 started lists.
            if (sharedResource.isDownloaded(SharedResource.DownloadPart.CONTENT)) {
                continue;
            }
            Operation<OperationProgress> operation = _operationFactory.createSharedResourceDownloadOperationList(
                    _parentCollection, _dynamicContent, sharedResource, _progressListener);
            // Each list is started before the next one is built, so their downloads overlap rather
            // than run one after another.
            operation.start();
            operations.add(operation);
        }
        return operations;
    }

    @Override
    public String getThreadDescription() {
        return _dynamicContent.getId();
    }
}
