/*
 * Starts all update checks of a collection's downloaded shared resources at once, without waiting
 * between them. It builds the same creators as
 * CollectionSharedResourceUpdateCheckOperation.createUpdateCheckCreators. submitOperations returns
 * the started operations to the OperationBucket base class.
 */
package br.com.normerio.revboaformanoandroid3.operation.update;

import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationBucket;
import br.com.normerio.revboaformanoandroid3.operation.OperationCreator;
import br.com.normerio.revboaformanoandroid3.operation.OperationFactory;
import br.com.normerio.revboaformanoandroid3.utils.SharedResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the downloaded shared resources of a collection's loaded content for newer versions,
 * all at once.
 */
public class CollectionSharedResourceUpdateCheckOperationBucket extends OperationBucket {

    private final Collection _collection;
    private final OperationFactory _operationFactory;

    public CollectionSharedResourceUpdateCheckOperationBucket(Collection collection, OperationFactory operationFactory, SharedResourceUtils sharedResourceUtils) {
        _collection = collection;
        _operationFactory = operationFactory;
    }

    @Override
    protected List<Operation<?>> submitOperations() throws Exception {
        List<Operation<?>> operations = new ArrayList<Operation<?>>();
        // Each operation is started as soon as it is created, without waiting. A collection with
        // nothing to check yields an empty list.
        for (OperationCreator creator : CollectionSharedResourceUpdateCheckOperation.createUpdateCheckCreators(_collection, _operationFactory)) {
            Operation<?> operation = creator.create();
            operation.start();
            operations.add(operation);
        }
        return operations;
    }

    @Override
    public String getThreadDescription() {
        // The collection id names the thread, as in the sequential variant.
        return _collection.getId();
    }
}
