/*
 * Runs the items a subclass lists strictly one at a time on the list's worker thread; each item's
 * operation is submitted, awaited and judged before the next item is asked. The running child is
 * held in _currentOperation and its progress is relayed as the list's own. Pause, resume and
 * cancel therefore reach the child, and a list paused or cancelled between items stops at its next
 * checkForInterruption.
 */
package br.com.normerio.revboaformanoandroid3.operation;

import br.com.normerio.revboaformanoandroid3.operation.exceptions.OperationException;
import br.com.normerio.revboaformanoandroid3.signal.Signal;

/**
 * Runs its items one after another, in order. Each item is asked at its turn whether it has
 * anything to do; its operation is then submitted and waited for. A failed item is told of the
 * failure, and a terminal failure stops the list with that item's throwable. Pause, resume and
 * cancel reach the item that is running.
 */
public abstract class OperationList extends Operation<OperationProgress> {

    /**
     * Non-static, so an item can use the enclosing list's members.
     */
    public abstract class OperationListItem {

        public abstract boolean needsToPerformOperation();

        /**
         * Returns an operation that is already started or resumed.
         */
        public abstract Operation<OperationProgress> submitOperation() throws Exception;

        /**
         * Called for any end other than COMPLETED, before isFailureTerminal is asked; an exception
         * thrown here fails the list with that exception instead.
         */
        public void onFailure(Operation op) throws Exception {
        }

        public boolean isFailureTerminal() {
            return true;
        }
    }

    /**
     * Volatile because pause, resume and cancel read it from other threads; it is null between
     * items, when forwarding has nothing to reach.
     */
    private volatile Operation<OperationProgress> _currentOperation = null;

    private final Signal.Handler<OperationProgress> _progressHandler = new Signal.Handler<OperationProgress>() {
        @Override
        public void onDispatch(OperationProgress progress) {
            updateProgress(progress);
        }
    };

    public OperationList() {
        super(false);
        _isCancelable = true;
        _isPausable = true;
    }

    protected abstract OperationListItem[] getItems();

    @Override
    protected void doWork() throws Throwable {
        // getItems is called once per run, and an item whose needsToPerformOperation is false is
        // skipped without submitting anything.
        for (OperationListItem item : getItems()) {
            checkForInterruption();
            if (!item.needsToPerformOperation()) {
                continue;
            }
            Operation<OperationProgress> operation = item.submitOperation();
            _currentOperation = operation;
            // The handler is attached after submission, so progress the child dispatched earlier
            // is not relayed. It is removed in finally, so an interrupted wait does not leave it
            // attached.
            operation.getProgressSignal().add(_progressHandler);
            try {
                operation.waitForCompletion();
            } finally {
                operation.getProgressSignal().remove(_progressHandler);
                _currentOperation = null;
            }
            if (operation.getState() != OperationState.COMPLETED) {
                item.onFailure(operation);
                // A non-terminal failure lets the loop go on to the next item, and the list can
                // still end COMPLETED.
                if (item.isFailureTerminal()) {
                    Throwable throwable = operation.getThrowable();
                    throw throwable != null ? throwable
                            : new OperationException(operation.getClass().getSimpleName() + " ended " + operation.getState());
                }
            }
        }
    }

    @Override
    public boolean pause() {
        if (super.pause()) {
            Operation<OperationProgress> operation = _currentOperation;
            if (operation != null) {
                operation.pause();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean resume() {
        if (super.resume()) {
            Operation<OperationProgress> operation = _currentOperation;
            if (operation != null) {
                operation.resume();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean cancel() {
        if (super.cancel()) {
            Operation<OperationProgress> operation = _currentOperation;
            if (operation != null) {
                operation.cancel();
            }
            return true;
        }
        return false;
    }
}
