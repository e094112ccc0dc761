package br.com.normerio.revboaformanoandroid3.operation.pinning;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.FilteredCollection;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;

/**
 * An {@link Operation} in pinning a {@link br.com.normerio.revboaformanoandroid3.model.FilteredCollection}.
 * It takes a Collection, sets the collection's pinState to PINNED.
 */
public class SetPinnedOperation extends Operation<OperationProgress> {

    private final FilteredCollection _collection;
    private final String _collectionId;

    public SetPinnedOperation(FilteredCollection collection) {
        super(true);
        _collection = collection;
        _collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable {
        // If the pinned flag is already set, nothing else needs to be done
        if(_collection.isPinStateSet(FilteredCollection.PinState.PINNED)) {
            return;
        }

        DpsLog.v(DpsLogCategory.PINNING, "Setting flag %s on Collection %s", FilteredCollection.PinState.PINNED, _collectionId);
        // PinCollectionOperationList reaches this only after both download steps have been offered
        // their turn.
        _collection.setPinState(_key, this, FilteredCollection.PinState.PINNED);
        _collection.persist();
    }

    @Override
    public String getThreadDescription() {
        return _collectionId;
    }
}
