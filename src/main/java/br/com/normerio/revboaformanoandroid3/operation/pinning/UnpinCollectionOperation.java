/*
 * Unpins a filtered collection. It sets the pin state to NONE and persists it, then walks every
 * element of every chunk to remove the collection as purge blocker from each purgeable content
 * element and from the collection itself. Finally it dismisses the collection's download
 * notification. The unregistering is bracketed by adding and then removing this operation as a
 * purge-operation blocker.
 */
package br.com.normerio.revboaformanoandroid3.operation.pinning;

import br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinUtils;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.model.FilteredCollection;
import br.com.normerio.revboaformanoandroid3.model.Purgeable;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;
import br.com.normerio.revboaformanoandroid3.operation.purge.PurgeManager;
import br.com.normerio.revboaformanoandroid3.signal.collection.ISignalingPagedChunk;

import java.util.List;

import javax.inject.Inject;

/**
 * UnpinCollectionOperation clears the pin state of a {@link br.com.normerio.revboaformanoandroid3.model.FilteredCollection} and then
 * unregisters the collection as a purge blocker of all its {@link br.com.normerio.revboaformanoandroid3.model.ContentElement}s
 * and of itself.
 */
public class UnpinCollectionOperation extends Operation<OperationProgress> {

    /**
     * Filled by the injector before doWork runs, and doWork needs both fields.
     */
    @Inject
    PinUtils _pinUtils;
    @Inject
    PurgeManager _purgeManager;

    private final FilteredCollection _collection;
    private final String _collectionId;

    public UnpinCollectionOperation(FilteredCollection collection) {
        super(true);
        _collection = collection;
        _collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable {
        DpsLog.v(DpsLogCategory.PINNING, "Clearing pin state on Collection %s", _collectionId);
        // The NONE state is set and persisted before any purge blocker is released.
        _collection.setPinState(_key, this, FilteredCollection.PinState.NONE);
        _collection.persist();

        // This operation is registered as a purge-operation blocker for the length of the
        // unregister loop.
        _purgeManager.addPurgeOperationBlocker(this);
        List<ISignalingPagedChunk> chunks = _collection.getChunks().getChunks();
        for (ISignalingPagedChunk chunk : chunks) {
            List<CollectionElement> collectionElements = chunk.getElements();
            for (CollectionElement collectionElement : collectionElements) {
                ContentElement contentElement = collectionElement.getContentElement();
                // Elements that are not Purgeable are skipped.
                if (contentElement instanceof Purgeable) {
                    _purgeManager.unregisterPurgeBlocker((Purgeable) contentElement, _collection, true, false);
                }
            }
        }
        // The collection also releases its blocker on itself, after all of its elements.
        _purgeManager.unregisterPurgeBlocker(_collection, _collection, true, false);
        _purgeManager.removePurgeOperationBlocker(this);

        // The download notification is dismissed only after the purge work finishes.
        _pinUtils.dismissSwipeableDownloadNotification(_collection);
    }

    @Override
    public String getThreadDescription() {
        return _collectionId;
    }
}
