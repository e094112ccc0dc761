package br.com.normerio.revboaformanoandroid3.operation.pinning;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.FilteredCollection;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;

/**
 * An {@link Operation} in pinning a {@link br.com.normerio.revboaformanoandroid3.model.FilteredCollection}.
 * It takes a Collection, sets the collection's pinState as appropriate.
 */
public class SetPinInProgressOperation extends Operation<OperationProgress> {

    private final FilteredCollection _collection;
    private final String _collectionId;
    private final boolean _isSilent;

    public SetPinInProgressOperation(FilteredCollection collection, boolean isSilent) {
        super(true);
        _collection = collection;
        _collectionId = collection.getId();
        _isSilent = isSilent;
    }

    @Override
    protected void doWork() throws Throwable {
        // If the pinned flag is already set, nothing else needs to be done
        if(_collection.isPinStateSet(FilteredCollection.PinState.PINNED)) {
            return;
        }

        // The silent variant is chosen here; the later steps accept either state.
        FilteredCollection.PinState state = _isSilent ? FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT : FilteredCollection.PinState.PIN_IN_PROGRESS;
        DpsLog.v(DpsLogCategory.PINNING, "Setting flag %s on Collection %s", state, _collectionId);
        _collection.setPinState(_key, this, state);
        // Persisted right away so the in-progress state is stored in the database, not only held
        // in memory.
        _collection.persist();
    }

    @Override
    public String getThreadDescription() {
        return _collectionId;
    }
}
