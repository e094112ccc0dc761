/*
 * Builds one unpin item for the collection and, with unpinInvisible, one for each other stored
 * version that has the same entity id. Each item runs only while its collection has a pin state
 * other than NONE. When it runs, it submits an unpin operation created by the factory and resumed.
 * Only the item for this collection reports its failure as terminal.
 */
package br.com.normerio.revboaformanoandroid3.operation.pinning;

import br.com.normerio.revboaformanoandroid3.model.FilteredCollection;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationFactory;
import br.com.normerio.revboaformanoandroid3.operation.OperationList;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;
import br.com.normerio.revboaformanoandroid3.utils.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Unpins a collection. With unpinInvisible the other pinned versions of the same collection, which
 * the reader no longer sees, are unpinned too, so no old version keeps its downloads blocked.
 */
public class UnpinCollectionOperationList extends OperationList {

    @Inject
    OperationFactory _operationFactory;
    @Inject
    DatabaseUtils _databaseUtils;

    private final FilteredCollection _collection;
    private final boolean _unpinInvisible;

    public UnpinCollectionOperationList(FilteredCollection collection, boolean unpinInvisible) {
        _collection = collection;
        _unpinInvisible = unpinInvisible;
    }

    /**
     * The item captures its collection and flag as finals; isFailureTerminal returns the flag
     * unchanged.
     */
    private OperationListItem createUnpinItem(final FilteredCollection collection, final boolean isFailureTerminal) {
        return new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // Skipped when the pin state is already NONE, so versions that are not pinned
                // submit nothing.
                return !collection.isPinStateSet(FilteredCollection.PinState.NONE);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation<OperationProgress> op = _operationFactory.createUnpinCollectionOperation(collection);
                // The operation is resumed, not started, before it is returned.
                op.resume();
                return op;
            }

            @Override
            public boolean isFailureTerminal() {
                return isFailureTerminal;
            }
        };
    }

    @Override
    protected OperationListItem[] getItems() {
        List<OperationListItem> items = new ArrayList<>();
        // This collection comes first, ahead of any other version.
        items.add(createUnpinItem(_collection, true));
        if (_unpinInvisible) {
            // A failure on an old version does not fail the unpin of this one.
            for (FilteredCollection otherVersion : _databaseUtils.getOtherVersionFilteredCollections(_collection.getEntityId(), _collection.getId())) {
                items.add(createUnpinItem(otherVersion, false));
            }
        }
        // With unpinInvisible false, this holds a single item.
        return items.toArray(new OperationListItem[items.size()]);
    }

    @Override
    public String getThreadDescription() {
        return _collection.getId();
    }
}
