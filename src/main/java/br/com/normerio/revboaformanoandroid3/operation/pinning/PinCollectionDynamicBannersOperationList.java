/*
 * Builds an operation list with one item for each dynamic banner found among the elements of the
 * collection's chunks. Every banner is blocked from purge while the list is being built, before
 * any item runs. An item runs only while its banner is not installed. When it runs, it submits a
 * started update-and-download operation list for that banner, made by the factory.
 */
package br.com.normerio.revboaformanoandroid3.operation.pinning;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.model.DynamicBanner;
import br.com.normerio.revboaformanoandroid3.model.FilteredCollection;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationFactory;
import br.com.normerio.revboaformanoandroid3.operation.OperationList;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;
import br.com.normerio.revboaformanoandroid3.operation.purge.PurgeManager;
import br.com.normerio.revboaformanoandroid3.signal.collection.ISignalingPagedChunk;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Downloads, one after another, the dynamic banners (HTML cards) of a pinned collection's browse
 * page. Each banner is kept from being purged while the collection stays pinned.
 */
public class PinCollectionDynamicBannersOperationList extends OperationList {

    /**
     * Field-injected; getItems reads both, so items cannot be built before injection.
     */
    @Inject
    OperationFactory _operationFactory;
    @Inject
    PurgeManager _purgeManager;

    private final FilteredCollection _collection;

    public PinCollectionDynamicBannersOperationList(FilteredCollection collection) {
        _collection = collection;
    }

    @Override
    protected OperationListItem[] getItems() {
        List<OperationListItem> items = new ArrayList<OperationListItem>();
        for (ISignalingPagedChunk chunk : _collection.getChunks().getChunks()) {
            // The element is final because the item below captures it; the chunk's list is walked
            // through a clone.
            for (final CollectionElement element : chunk.getElementsClone()) {
                ContentElement<?> contentElement = element.getContentElement();
                // instanceof is false for null, so elements without a content element are skipped
                // along with non-banners.
                if (!(contentElement instanceof DynamicBanner)) {
                    continue;
                }
                final DynamicBanner banner = (DynamicBanner) contentElement;
                // Blocked before its download starts, like the articles of the collection.
                _purgeManager.registerPurgeBlocker(banner, _collection, true);
                items.add(new OperationListItem() {
                    @Override
                    public boolean needsToPerformOperation() {
                        // An installed banner is skipped, but the purge block above is still
                        // registered for it.
                        return !banner.isInstalled();
                    }

                    @Override
                    public Operation<OperationProgress> submitOperation() throws Exception {
                        DpsLog.v(DpsLogCategory.PINNING, "Downloading banner %s of collection %s", banner.getId(), _collection.getId());
                        Operation<OperationProgress> operation = _operationFactory.createDynamicContentUpdateAndDownloadOperationList(
                                _collection, element, banner, true);
                        // Started before it is returned, so the list receives an operation that is
                        // already running.
                        operation.start();
                        return operation;
                    }
                });
            }
        }
        // An empty array when the collection has no banners.
        return items.toArray(new OperationListItem[items.size()]);
    }

    @Override
    public String getThreadDescription() {
        return _collection.getId();
    }
}
