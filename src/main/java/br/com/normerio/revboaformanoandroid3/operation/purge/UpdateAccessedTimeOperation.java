/*
 * Stores a new last-accessed time on any Purgeable and persists it, as a state-changing operation
 * that reports no progress. The thread description is the purgeable's id.
 */
package br.com.normerio.revboaformanoandroid3.operation.purge;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.Purgeable;
import br.com.normerio.revboaformanoandroid3.operation.Operation;

public class UpdateAccessedTimeOperation extends Operation<Void> {

	private final Purgeable _purgeable;
	private final long _lastAccessedTime;
	
	public UpdateAccessedTimeOperation(Purgeable purgeable, long lastAccessedTime) {
		super(true);
		
		_purgeable = purgeable;
		_lastAccessedTime = lastAccessedTime;
	}
	
	@Override
	public void doWork() throws Throwable {
		DpsLog.d(DpsLogCategory.FILE_PURGE, "Updating last accessed time of %s to time %d, %s", _purgeable.getClass().getSimpleName(), _lastAccessedTime, _purgeable.getId());
		// The setter runs before persist, so the stored record holds the new time and not the old
		// one.
		_purgeable.setLastAccessedTime(_key, _lastAccessedTime);
		_purgeable.persist();
	}
	
	@Override
	public String getThreadDescription() {
		return _purgeable.getId();
	}
}
