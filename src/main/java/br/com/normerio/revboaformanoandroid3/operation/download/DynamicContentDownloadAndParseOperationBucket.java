/*
 * Starts two operations from the factory at once, the content download-and-parse list and the
 * shared-resources list, and hands both back as the bucket's operations. Only the content list's
 * progress signal is forwarded, through updateProgress, so the bucket's progress tracks the
 * content's own files.
 */
package br.com.normerio.revboaformanoandroid3.operation.download;

import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationBucket;
import br.com.normerio.revboaformanoandroid3.operation.OperationFactory;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;
import br.com.normerio.revboaformanoandroid3.signal.Signal;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Downloads a piece of dynamic content's own files and its shared resources side by side. The
 * progress reported is that of the content's own files.
 */
public class DynamicContentDownloadAndParseOperationBucket extends OperationBucket {

    @Inject OperationFactory _operationFactory;

    private final CollectionElement _collectionElement;
    private final DynamicContent _dynamicContent;
    private final boolean _silent;

    /**
     * Forwards each progress event of the content list to this bucket.
     */
    private final Signal.Handler<OperationProgress> _progressHandler = new Signal.Handler<OperationProgress>() {
        @Override
        public void onDispatch(OperationProgress progress) {
            updateProgress(progress);
        }
    };

    public DynamicContentDownloadAndParseOperationBucket(CollectionElement collectionElement, DynamicContent dynamicContent, boolean silent) {
        _collectionElement = collectionElement;
        _dynamicContent = dynamicContent;
        _silent = silent;
    }

    @Override
    protected List<Operation<?>> submitOperations() throws Exception {
        List<Operation<?>> operations = new ArrayList<Operation<?>>();

        // No progress listener is passed; progress reaches the bucket through the signal instead.
        Operation<OperationProgress> contentOperation = _operationFactory.createDynamicContentDownloadAndParseOperationList(
                _dynamicContent, _collectionElement, null, _silent);
        // The handler is attached before start so no early progress is missed.
        contentOperation.getProgressSignal().add(_progressHandler);
        contentOperation.start();
        operations.add(contentOperation);

        // Started right after the content list without waiting for it, so both run side by side;
        // its progress is not followed.
        Operation<OperationProgress> sharedResourcesOperation = _operationFactory.createDynamicContentSharedResourcesDownloadOperationList(
                _dynamicContent, _collectionElement, null, _silent);
        sharedResourcesOperation.start();
        operations.add(sharedResourcesOperation);

        return operations;
    }

    @Override
    public String getThreadDescription() {
        return _dynamicContent.getId();
    }
}
