/*
 * Builds the ordered chain of steps that pins a filtered collection for offline use, as items run
 * by the OperationList base. The chain clears pin flags on the collection's other pinned versions,
 * then marks this collection in progress, pages through its leading chunk, downloads its elements
 * and marks it pinned. Last, it unpins those other versions. Each item decides whether to run by
 * reading the collection's current pin state, so a collection found already in progress skips the
 * marking step and one already PINNED skips every step of its own. The list of prior versions is
 * loaded once and cached, so the clear and unpin steps act on the same versions.
 */
package br.com.normerio.revboaformanoandroid3.operation.pinning;

import br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinManager;
import br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinUtils;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.FilteredCollection;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationFactory;
import br.com.normerio.revboaformanoandroid3.operation.OperationList;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;
import br.com.normerio.revboaformanoandroid3.operation.exceptions.DistributionException;
import br.com.normerio.revboaformanoandroid3.utils.DatabaseUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

/**
 * Downloads the specified collection and all of its elements for
 * offline browsing.
 */
public class PinCollectionOperationList extends OperationList {

    /**
     * Injected fields are null until the adapter runs after construction, and getItems and
     * onFailure depend on all of them.
     */
    @Inject
    OperationFactory _operationFactory;
    @Inject
    PinUtils _pinUtils;
    @Inject
    PinManager _pinManager;
    @Inject
    DatabaseUtils _databaseUtils;

    private final CollectionElement _collectionElement;
    private final FilteredCollection _collection;
    /**
     * Chooses PIN_IN_PROGRESS_SILENT over PIN_IN_PROGRESS when the in-progress state is set.
     */
    private final boolean _isSilent;

    /**
     * Null means not loaded yet, and once loaded the list is reused by both item builders.
     */
    private List<FilteredCollection> _priorPinnedVersions;

    public PinCollectionOperationList(CollectionElement collectionElement, FilteredCollection collection, boolean isSilent) {
        _collectionElement = collectionElement;
        _collection = collection;
        _isSilent = isSilent;
    }

    public Collection getCollection() {
        return _collection;
    }

    private List<FilteredCollection> priorPinnedVersions() {
        if (_priorPinnedVersions == null) {
            // The lookup takes this collection's entity id and its own id, and the result is
            // pruned in place below.
            _priorPinnedVersions = _databaseUtils.getOtherVersionFilteredCollections(_collection.getEntityId(), _collection.getId());
            // Filter out any prior versions that aren't actually pinned
            Iterator<FilteredCollection> iterator = _priorPinnedVersions.iterator();
            while (iterator.hasNext()) {
                FilteredCollection collection = iterator.next();
                // Drops versions that carry no pin. For example, versions A (PINNED) and B (NONE)
                // leave just [A], and an empty result adds no clear or unpin items to the chain.
                if (collection.isPinStateSet(FilteredCollection.PinState.NONE)) {
                    iterator.remove();
                }
            }
        }
        return _priorPinnedVersions;
    }

    private List<OperationListItem> clearPinFlagsOnPriorVersions() {
        List<OperationListItem> ops = new ArrayList<>();

        // One item per prior pinned version, placed ahead of this collection's own steps.
        for (final FilteredCollection priorVersion : priorPinnedVersions()) {
            ops.add(new OperationListItem() {
                @Override
                public boolean needsToPerformOperation() {
                    return true;
                }

                @Override
                public Operation<OperationProgress> submitOperation() throws Exception {
                    Operation op = priorVersion.getOrCreateClearPinFlagsOperation();

                    // The shared operation is resumed here and returned so the list can follow it
                    // to completion.
                    op.resume();

                    return op;
                }

                // A failure here is not escalated, so this collection's pin state is left
                // unchanged.
                @Override
                public void onFailure(Operation op) throws Exception {
                }
            });
        }

        return ops;
    }

    /**
     * Always runs: the clear step has already set the prior versions to NONE, but their purge
     * blockers are released only by this unpin.
     */
    private List<OperationListItem> unpinPriorVersions() {
        List<OperationListItem> ops = new ArrayList<>();

        // Uses the same cached versions as the clear step, even though their pin state has since
        // been changed.
        for (final FilteredCollection priorVersion : priorPinnedVersions()) {
            ops.add(new OperationListItem() {
                @Override
                public boolean needsToPerformOperation() {
                    return true;
                }

                @Override
                public Operation<OperationProgress> submitOperation() throws Exception {
                    // Returned as PinManager supplies it, with no resume call here.
                    return _pinManager.unpinCollection(priorVersion);
                }

                @Override
                public void onFailure(Operation op) throws Exception {
                }
            });
        }

        return ops;
    }

    /*
     * This is the ordered list of operations which are chained
     * together to pin a collection.
     */
    @Override
    protected OperationListItem[] getItems() {
        // Runs only from NONE or PINNED_WITH_ERROR, so a collection that ended in error is
        // restarted by a later pin attempt. It has no onFailure override.
        OperationListItem setPinInProgress = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                return _collection.isPinStateSet(FilteredCollection.PinState.NONE)
                        || _collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation op = _collection.getOrCreateSetPinInProgressOperation(_isSilent);

                op.resume();

                return op;
            }
        };

        OperationListItem downloadCollectionPagedChunks = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // The download and set-pinned items all require one of the two in-progress states,
                // either silent or not.
                return _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS)
                        || _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation op = _collection.getOrCreatePinPagedChunksOperation();
                op.resume();
                return op;
            }

            @Override
            public void onFailure(Operation op) throws Exception {
                // Routes download failures to the outer handler, which may move the collection to
                // PINNED_WITH_ERROR.
                PinCollectionOperationList.this.onFailure(op);
            }
        };

        OperationListItem downloadCollectionElements = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                return _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS)
                        || _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                // A new bucket comes from the factory on each call and is started with start(),
                // unlike the getOrCreate operations, which are resumed.
                Operation op = _operationFactory.createCollectionElementsDownloadOperationBucket(_collectionElement, _collection);
                op.start();
                return op;
            }

            @Override
            public void onFailure(Operation op) throws Exception {
                PinCollectionOperationList.this.onFailure(op);
            }
        };

        OperationListItem setPinned = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // If a download failure has already set PINNED_WITH_ERROR, this check is false and
                // the collection is not marked pinned.
                return _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS)
                        || _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation op = _collection.getOrCreateSetPinnedOperation();

                op.resume();

                return op;
            }
        };

        // The clear list is a fresh ArrayList, so it can take the remaining items in order, with
        // the unpin items appended last after setPinned.
        List<OperationListItem> operationListItems = clearPinFlagsOnPriorVersions();
        operationListItems.add(setPinInProgress);
        operationListItems.add(downloadCollectionPagedChunks);
        operationListItems.add(downloadCollectionElements);
        operationListItems.add(setPinned);
        operationListItems.addAll(unpinPriorVersions());

        // The list is copied into an array sized to match.
        return operationListItems.toArray(new OperationListItem[operationListItems.size()]);
    }

    /**
     * Acts only on a DistributionException that PinUtils deems unrecoverable. Any other failure
     * leaves the state in progress, so a later run can resume the downloads.
     */
    private void onFailure(Operation op) throws Exception {
        Throwable throwable = op.getThrowable();
        if (throwable instanceof DistributionException) {
            boolean recoverableException = _pinUtils.isRecoverableException((DistributionException) throwable);
            if (!recoverableException) {
                // Set the collection state to 'error'
                Operation operation = _collection.getOrCreateSetPinnedWithErrorOperation();
                operation.start();
                // Blocks until the error state is written, so the state is settled before this
                // handler returns.
                operation.waitForCompletion();
            }
        }
    }

    @Override
    public String getThreadDescription() {
        // The collection's name serves as the thread description.
        return _collection.getName();
    }
}
