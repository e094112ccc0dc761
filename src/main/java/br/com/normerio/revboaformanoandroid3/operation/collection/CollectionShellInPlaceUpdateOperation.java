/*
 * Fills a shell collection with the full descriptor of the same collection and then persists it.
 * It changes the existing object rather than replacing it, so everything holding that object sees
 * the complete collection. doWork first rejects a descriptor of a different collection with an
 * IllegalArgumentException. It then returns quietly when the collection is no longer a shell, and
 * otherwise updates and persists, in that order.
 */
package br.com.normerio.revboaformanoandroid3.operation.collection;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.vo.CollectionDescriptor;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;

/**
 * Fills a shell collection (known only from a link) with the full descriptor of the same version,
 * in place, so everything holding the shell sees the complete collection.
 */
public class CollectionShellInPlaceUpdateOperation extends Operation<OperationProgress> {

    private final Collection _collection;
    private final CollectionDescriptor _descriptor;

    public CollectionShellInPlaceUpdateOperation(Collection collection, CollectionDescriptor descriptor) {
        super(true);
        _collection = collection;
        _descriptor = descriptor;
    }

    @Override
    protected void doWork() throws Throwable {
        // Only the same version may be merged in place; another version is a separate entity.
        if (!_collection.isSame(_descriptor)) {
            throw new IllegalArgumentException("Descriptor " + _descriptor + " is not a version of " + _collection);
        }
        // A collection that was already filled is left as is, so running this operation again ends
        // without error instead of merging twice.
        if (!_collection.isShell()) {
            DpsLog.v(DpsLogCategory.MODEL, "Collection %s is no longer a shell. Nothing to update.", _collection.getId());
            return;
        }
        DpsLog.d(DpsLogCategory.MODEL, "Updating shell collection %s in place", _collection.getId());
        _collection.updateWith(_key, this, _descriptor, false);
        // Persisting after the update stores the filled-in state, not the shell.
        _collection.persist();
    }

    @Override
    public String getThreadDescription() {
        return _collection.getId();
    }
}
