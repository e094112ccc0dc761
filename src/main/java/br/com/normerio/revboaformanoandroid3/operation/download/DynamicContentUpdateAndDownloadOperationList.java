/*
 * Runs two steps in order for one dynamic content item. The first is a refresh built by the
 * factory's update operation list. The second is a download-and-parse bucket for the content's
 * files. The constructor's collection, element and silent flag go to these steps. doWork blocks
 * the content from purging for the whole run, with this list as the blocker. Both items always
 * report that they need to run, so neither step is skipped from stored state here. Any skipping is
 * left to the operations the factory builds.
 */
package br.com.normerio.revboaformanoandroid3.operation.download;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationFactory;
import br.com.normerio.revboaformanoandroid3.operation.OperationList;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;
import br.com.normerio.revboaformanoandroid3.operation.purge.PurgeManager;

import javax.inject.Inject;

/**
 * Refreshes a piece of dynamic content, then downloads and parses its files and shared resources.
 * Installed content still opens when the refresh fails.
 */
public class DynamicContentUpdateAndDownloadOperationList extends OperationList {

    @Inject OperationFactory _operationFactory;
    @Inject PurgeManager _purgeManager;

    /**
     * _parentCollection goes only to the update step and _collectionElement only to the download
     * step. Each is passed on exactly as given, null included.
     */
    private final Collection _parentCollection;
    private final CollectionElement _collectionElement;
    private final DynamicContent _dynamicContent;
    private final boolean _silent;

    public DynamicContentUpdateAndDownloadOperationList(Collection parentCollection, CollectionElement collectionElement,
            DynamicContent dynamicContent, boolean silent) {
        _parentCollection = parentCollection;
        _collectionElement = collectionElement;
        _dynamicContent = dynamicContent;
        _silent = silent;
    }

    @Override
    protected OperationListItem[] getItems() {
        OperationListItem updateItem = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                return true;
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                // Each item builds its operation, starts it itself and returns it already running.
                Operation<OperationProgress> operation = _operationFactory.createDynamicContentUpdateOperationList(_dynamicContent, _parentCollection);
                operation.start();
                return operation;
            }

            @Override
            public void onFailure(Operation op) {
                DpsLog.w(DpsLogCategory.ARTICLE_UPDATE, op.getThrowable(), "Update of %s failed", DpsLog.getName(_dynamicContent));
            }

            // The install state is read when the failure is handled, not when the list was
            // created. So a failed refresh of content that is installed by then is not reported as
            // terminal.
            @Override
            public boolean isFailureTerminal() {
                return !_dynamicContent.isInstalled();
            }
        };

        OperationListItem downloadItem = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                return true;
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation<OperationProgress> operation = _operationFactory.createDynamicContentDownloadAndParseOperationBucket(
                        _dynamicContent, _collectionElement, _silent);
                operation.start();
                return operation;
            }
        };

        return new OperationListItem[] { updateItem, downloadItem };
    }

    /**
     * The content is kept from being purged while it is being made ready.
     */
    @Override
    protected void doWork() throws Throwable {
        // The blocker is keyed by this content and this list, and it is released in finally. A run
        // that throws or is interrupted therefore still unblocks the content. Register and
        // unregister must keep the same content and owner pair.
        _purgeManager.registerPurgeBlocker(_dynamicContent, this, false);
        try {
            super.doWork();
        } finally {
            _purgeManager.unregisterPurgeBlocker(_dynamicContent, this, false, false);
        }
    }

    @Override
    public String getThreadDescription() {
        return _dynamicContent.getId();
    }
}
