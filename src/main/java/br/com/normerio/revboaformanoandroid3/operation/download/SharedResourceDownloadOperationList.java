/*
 * Runs three steps for one shared resource, each built and started by the factory. They fetch its
 * manifest.json, parse it, then download the files it lists. Before running, each step asks
 * isDownloaded about its part. A list started for a partly done resource therefore resumes at the
 * first unfinished step. The progress listener reaches only the last step.
 */
package br.com.normerio.revboaformanoandroid3.operation.download;

import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.model.SharedResource;
import br.com.normerio.revboaformanoandroid3.operation.FileListDownloadOperation;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationFactory;
import br.com.normerio.revboaformanoandroid3.operation.OperationList;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;

import javax.inject.Inject;

/**
 * Downloads one shared resource's manifest.json, parses it, then downloads its files; steps
 * already done are skipped.
 */
public class SharedResourceDownloadOperationList extends OperationList {

    @Inject OperationFactory _operationFactory;

    private final Collection _parentCollection;
    private final DynamicContent _dynamicContent;
    private final SharedResource _sharedResource;
    private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;

    public SharedResourceDownloadOperationList(Collection parentCollection, DynamicContent dynamicContent,
            SharedResource sharedResource, FileListDownloadOperation.DownloadTaskProgressListener progressListener) {
        _parentCollection = parentCollection;
        _dynamicContent = dynamicContent;
        _sharedResource = sharedResource;
        _progressListener = progressListener;
    }

    /**
     * CONTENT counts as covering every earlier part, so once the files are on disk all steps skip.
     * For example, with CONTENT set and MANIFEST_JSON unset, this returns true for both parts and
     * getItems runs nothing.
     */
    private boolean isDownloaded(SharedResource.DownloadPart part) {
        return _sharedResource.isDownloaded(SharedResource.DownloadPart.CONTENT) || _sharedResource.isDownloaded(part);
    }

    @Override
    protected OperationListItem[] getItems() {
        OperationListItem jsonDownloadItem = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                return !isDownloaded(SharedResource.DownloadPart.MANIFEST_JSON);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation<OperationProgress> operation = _operationFactory.createSharedResourceJsonDownloadOperation(
                        _parentCollection, _dynamicContent, _sharedResource);
                operation.start();
                return operation;
            }
        };

        OperationListItem jsonParseItem = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // This uses the same part as the fetch step. The fetch records only
                // DOWNLOAD_INITIATED, so after it the parse still needs to run. Only a successful
                // parse sets MANIFEST_JSON, which then makes both of the first two steps skip.
                return !isDownloaded(SharedResource.DownloadPart.MANIFEST_JSON);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation<OperationProgress> operation = _operationFactory.createSharedResourceJsonParseOperation(_sharedResource);
                operation.start();
                return operation;
            }
        };

        OperationListItem downloadItem = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // Skips only when CONTENT is set. SharedResourceDownloadOperation records it after
                // super.doWork() returns normally.
                return !isDownloaded(SharedResource.DownloadPart.CONTENT);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                // Only this step gets the progress listener; the fetch and parse steps are built
                // without it.
                Operation<OperationProgress> operation = _operationFactory.createSharedResourceDownloadOperation(
                        _sharedResource, _progressListener);
                operation.start();
                return operation;
            }
        };

        return new OperationListItem[] { jsonDownloadItem, jsonParseItem, downloadItem };
    }

    @Override
    public String getThreadDescription() {
        return _sharedResource.getId();
    }
}
