/*
 * Deferred builder for a shared resource update check: it keeps the reference, parent collection
 * and operation factory, and each create call asks the factory for a fresh
 * SharedResourceUpdateCheckOperation. It also gives the resource id as a short label for logging.
 */
package br.com.normerio.revboaformanoandroid3.operation.update;

import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.SharedResource;
import br.com.normerio.revboaformanoandroid3.model.joins.UnversionedReference;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationCreator;
import br.com.normerio.revboaformanoandroid3.operation.OperationFactory;

public class SharedResourceUpdateCheckOperationCreator implements OperationCreator {
    private final UnversionedReference<SharedResource> _reference;
    private final Collection _parentCollection;
    /**
     * Entity id read once at construction, so the logging label does not change later.
     */
    private final String _sharedResourceId;
    private final OperationFactory _operationFactory;

    public SharedResourceUpdateCheckOperationCreator(UnversionedReference<SharedResource> reference, Collection parentCollection, OperationFactory operationFactory) {
        _reference = reference;
        _parentCollection = parentCollection;
        _sharedResourceId = _reference.getEntityId();
        _operationFactory = operationFactory;
    }

    @Override
    public Operation create() {
        // Each call returns a new operation from the factory, so the creator can be used again to
        // run the check repeatedly.
        return _operationFactory.createSharedResourceUpdateCheckOperation(_reference, _parentCollection);
    }

    @Override
    public String getStringForLogging() {
        // Logs identify the pending operation by the shared resource's entity id.
        return _sharedResourceId;
    }
}
