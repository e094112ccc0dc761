/*
 * Operation that sets a filtered collection's pin state to PINNED_WITH_ERROR and persists it. It
 * does nothing if that state is already set. A collection in this state makes a pin chain's
 * set-in-progress step run again.
 */
package br.com.normerio.revboaformanoandroid3.operation.pinning;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.FilteredCollection;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;

/**
 * Sets a {@link br.com.normerio.revboaformanoandroid3.model.FilteredCollection}'s pin state to PINNED_WITH_ERROR.
 */
public class SetPinnedWithErrorOperation extends Operation<OperationProgress> {

    private final FilteredCollection _collection;
    private final String _collectionId;

    public SetPinnedWithErrorOperation(FilteredCollection collection) {
        super(true);
        _collection = collection;
        _collectionId = _collection.getId();
    }

    @Override
    protected void doWork() throws Throwable {
        // Returning early skips both the state write and the persist, so running this twice has no
        // further effect.
        if (_collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR)) {
            return;
        }

        DpsLog.v(DpsLogCategory.PINNING, "Setting flag %s on Collection %s", FilteredCollection.PinState.PINNED_WITH_ERROR, _collectionId);
        _collection.setPinState(_key, this, FilteredCollection.PinState.PINNED_WITH_ERROR);
        // The state change is set in memory first and then written to storage by persist.
        _collection.persist();
    }

    @Override
    public String getThreadDescription() {
        // The collection id, read once in the constructor, serves as the thread description.
        return _collectionId;
    }
}
