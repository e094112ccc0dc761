/*
 * Keeps at most one live pin operation per collection id in a map that every method locks, so
 * checking for a running pin and registering a new one happen as one step. pin creates and starts
 * the operation. It drives the ongoing notification from the operation's progress signal, and from
 * its removed signal it drops the map entry and posts the final notification. unpin, cancelPin and
 * unpinNonEntitledCollections all go through cancelAndUnpin, which cancels a live pin and starts
 * the unpin only once that pin has ended. The same lock orders progress notifications against the
 * end notification.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.pinning;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.FilteredCollection;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationFactory;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;
import br.com.normerio.revboaformanoandroid3.operation.OperationState;
import br.com.normerio.revboaformanoandroid3.operation.pinning.PinCollectionOperationList;
import br.com.normerio.revboaformanoandroid3.signal.Signal;
import br.com.normerio.revboaformanoandroid3.utils.DatabaseUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Starts and stops the pinning of collections for offline reading. One pin runs per collection
 * version at a time; its progress and end are shown in a notification unless the pin is silent.
 */
@Singleton
public class PinManager {

    /**
     * Filled in by the injector after construction, so no method here can be used before injection
     * has run.
     */
    @Inject
    OperationFactory _operationFactory;
    @Inject
    PinUtils _pinUtils;
    @Inject
    DatabaseUtils _databaseUtils;

    /**
     * The running pin of each collection version, by collection id.
     */
    private final Map<String, PinCollectionOperationList> _pinOperations = new HashMap<String, PinCollectionOperationList>();

    @Inject
    public PinManager() {
    }

    /**
     * Pins the collection: its pages, articles, browse page and banners are downloaded and kept from
     * being purged. A pin already running for the collection is returned instead of a new one.
     *
     * @param elementToFocus the element the reader looks at, downloaded first; may be null
     * @param silent         true for a pin the reader did not ask for: no notification is shown
     */
    public Operation<OperationProgress> pin(final FilteredCollection collection, CollectionElement elementToFocus, final boolean silent) {
        final PinCollectionOperationList operation;
        // Lookup and put share one lock, so two concurrent calls for the same id cannot both
        // create a pin.
        synchronized (_pinOperations) {
            PinCollectionOperationList running = _pinOperations.get(collection.getId());
            // A finished operation still in the map counts as absent, and the new pin overwrites
            // its entry.
            if (running != null && !running.isDone()) {
                return running;
            }
            operation = _operationFactory.createPinCollectionOperationList(elementToFocus, collection, silent);
            _pinOperations.put(collection.getId(), operation);
        }
        DpsLog.d(DpsLogCategory.PINNING, "Pinning collection %s (silent: %s)", collection.getId(), silent);

        // A silent pin posts no notification at all, neither progress nor end.
        if (!silent) {
            operation.getProgressSignal().add(new Signal.Handler<OperationProgress>() {
                @Override
                public void onDispatch(OperationProgress progress) {
                    // Under the lock the end notification is posted with, so a late progress event
                    // does not bring the ongoing one back.
                    synchronized (_pinOperations) {
                        if (!operation.isDone()) {
                            _pinUtils.showDownloadNotification(collection, progress);
                        }
                    }
                }
            });
            // Posted at once with null progress, which shows an indeterminate bar until the first
            // progress event arrives.
            _pinUtils.showDownloadNotification(collection, null);
        }
        // Runs once when this operation is removed; both the map cleanup and the final
        // notification depend on it.
        operation.getRemovedSignal().addOnce(new Signal.Handler<Operation<OperationProgress>>() {
            @Override
            public void onDispatch(Operation<OperationProgress> done) {
                DpsLog.d(DpsLogCategory.PINNING, "Pin of collection %s ended %s", collection.getId(), done.getState());
                synchronized (_pinOperations) {
                    // The entry is removed only if it still points at this operation, so a newer
                    // pin registered for the same id after this one ended is kept.
                    if (_pinOperations.get(collection.getId()) == done) {
                        _pinOperations.remove(collection.getId());
                    }
                    if (silent) {
                        return;
                    }
                    // A cancelled pin leaves no notification; every other end replaces the ongoing
                    // notification with a swipeable one.
                    if (done.getState() == OperationState.CANCELLED) {
                        _pinUtils.dismissSwipeableDownloadNotification(collection);
                    } else {
                        // An operation that did not fail still counts as an error when the
                        // collection's pin state records PINNED_WITH_ERROR.
                        boolean withError = done.getState() == OperationState.FAILED
                                || collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR);
                        _pinUtils.showSwipeableDownloadNotification(collection, withError);
                    }
                }
            }
        });
        // Started only after both handlers are attached, so even a pin that ends at once reaches
        // the cleanup handler.
        operation.resume();
        return operation;
    }

    /**
     * The running pin of the collection, or null when none runs.
     */
    public Operation<OperationProgress> getPinOperation(FilteredCollection collection) {
        // This may return an operation that is done but whose removal handler has not run yet;
        // callers check isDone themselves.
        synchronized (_pinOperations) {
            return _pinOperations.get(collection.getId());
        }
    }

    /**
     * Stops a running pin of the collection and unpins it together with its other pinned
     * versions. The unpin starts once the stopped pin has ended.
     */
    public Operation<OperationProgress> unpin(FilteredCollection collection) {
        DpsLog.d(DpsLogCategory.PINNING, "Unpinning collection %s", collection.getId());
        // Passes unpinInvisible as true, unlike cancelPin and unpinNonEntitledCollections.
        return cancelAndUnpin(collection, true);
    }

    /**
     * Stops the pin running for the collection of that id, as the notification's cancel action
     * asks. False when no pin runs for it.
     */
    public boolean cancelPin(String collectionId) {
        PinCollectionOperationList running;
        // The map is only read here; the entry is removed later by the removed handler set up in
        // pin.
        synchronized (_pinOperations) {
            running = _pinOperations.get(collectionId);
        }
        if (running == null || running.isDone()) {
            return false;
        }
        // The notification carries only the id, so the collection is taken from the running pin
        // itself.
        cancelAndUnpin((FilteredCollection) running.getCollection(), false);
        return true;
    }

    /**
     * Unpins this version of the collection only, even when its pin state is already cleared, so
     * its purge blockers are released. The returned operation is already started.
     */
    public Operation<OperationProgress> unpinCollection(FilteredCollection collection) {
        // Built directly rather than through cancelAndUnpin, so a running pin of the collection is
        // neither cancelled nor waited for.
        Operation<OperationProgress> operation = _operationFactory.createUnpinCollectionOperation(collection);
        operation.resume();
        return operation;
    }

    /**
     * After sign-out, unpins every pinned collection the reader is no longer entitled to.
     */
    public void unpinNonEntitledCollections() {
        // Each match goes through cancelAndUnpin with unpinInvisible false, and the loop does not
        // wait for any unpin to finish.
        List<FilteredCollection> pinnedCollections = _databaseUtils.getPinnedFilteredCollections();
        for (FilteredCollection collection : pinnedCollections) {
            if (!collection.isEntitled()) {
                DpsLog.d(DpsLogCategory.PINNING, "Collection %s is no longer entitled. Unpinning it.", collection.getId());
                cancelAndUnpin(collection, false);
            }
        }
    }

    private Operation<OperationProgress> cancelAndUnpin(FilteredCollection collection, boolean unpinInvisible) {
        // Created up front but started only once no live pin of the collection remains.
        final Operation<OperationProgress> unpinOperation = _operationFactory.createUnpinCollectionOperationList(collection, unpinInvisible);
        PinCollectionOperationList running;
        synchronized (_pinOperations) {
            running = _pinOperations.get(collection.getId());
        }
        if (running != null && !running.isDone()) {
            // The unpin must not race the pin's own state changes, so it waits for the pin's end.
            running.getRemovedSignal().addOnce(new Signal.Handler<Operation<OperationProgress>>() {
                @Override
                public void onDispatch(Operation<OperationProgress> done) {
                    unpinOperation.resume();
                }
            });
            running.cancel();
            // If isDone is true right after cancel, the pin ended within that call; starting the
            // unpin here covers that case whether or not the removed handler has run.
            if (running.isDone()) {
                // resume starts an operation once only, so a start from the handler is not repeated.
                unpinOperation.resume();
            }
        } else {
            unpinOperation.resume();
        }
        // The caller gets the unpin operation whether it has started yet or still waits for the
        // cancelled pin to end.
        return unpinOperation;
    }
}
