/*
 * Base for purge operations that report OperationProgress and expose the Purgeable they clear and
 * how many bytes they freed.
 */
package br.com.normerio.revboaformanoandroid3.operation.purge;

import br.com.normerio.revboaformanoandroid3.model.Purgeable;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;

public abstract class AbstractPurgeOperation extends Operation<OperationProgress> {

	protected AbstractPurgeOperation(boolean isStateChanging) {
		super(isStateChanging);
		// Every purge is cancelable from construction on.
		_isCancelable = true;
	}

	abstract Purgeable getPurgeable();
	
	abstract long getBytesPurged();
}
