/*
 * Resets one collection's pin state to NONE and then persists the collection, logging the
 * collection id first; the id, read once at construction, is also what getThreadDescription
 * reports.
 */
package br.com.normerio.revboaformanoandroid3.operation.pinning;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.FilteredCollection;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;

public class ClearPinFlagsOperation extends Operation<OperationProgress> {

	private final FilteredCollection _collection;
	private final String _collectionId;
	
	public ClearPinFlagsOperation(FilteredCollection collection) {
		super(true);
		_collection = collection;
		_collectionId = collection.getId();
	}	

	@Override
	protected void doWork() throws Throwable {
		DpsLog.v(DpsLogCategory.PINNING, "Clearing pin state on Collection %s", _collectionId);
		_collection.setPinState(_key, this, FilteredCollection.PinState.NONE);
		// Persist runs after setPinState, so the saved collection carries the NONE state.
		_collection.persist();
	}

	@Override
	public String getThreadDescription() {
		return _collectionId;
	}


}
