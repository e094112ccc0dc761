/*
 * Runs the operations a subclass submits side by side and ends only once every one of them is
 * done. The overridden pause, resume and cancel act on the bucket first, and reach the children
 * only when the bucket's own call succeeded.
 */
package br.com.normerio.revboaformanoandroid3.operation;

import br.com.normerio.revboaformanoandroid3.operation.exceptions.OperationException;

import java.util.List;

/**
 * Runs its operations side by side and waits for all of them. The bucket fails with the first
 * failure among them; pause, resume and cancel reach every one.
 */
public abstract class OperationBucket extends Operation<OperationProgress> {

    /**
     * Set only after submitOperations returns. Volatile because pause, resume and cancel read it
     * from other threads; while it is null, those calls reach the bucket alone.
     */
    private volatile List<Operation<?>> _operations = null;

    public OperationBucket() {
        super(false);
        _isCancelable = true;
        _isPausable = true;
    }

    /**
     * Returns the bucket's operations, each already started or resumed.
     */
    protected abstract List<Operation<?>> submitOperations() throws Exception;

    @Override
    protected void doWork() throws Throwable {
        List<Operation<?>> operations = submitOperations();
        _operations = operations;
        Throwable failure = null;
        // Every child is waited for even after one fails, so none is still running when the bucket
        // ends. The failure kept is the first in list order, not the earliest in time: with A, B,
        // C where C fails before B, B's throwable wins. A child ending without a throwable, such
        // as a cancelled one, gets an OperationException naming its state.
        for (Operation<?> operation : operations) {
            operation.waitForCompletion();
            if (failure == null && operation.getState() != OperationState.COMPLETED) {
                failure = operation.getThrowable() != null ? operation.getThrowable()
                        : new OperationException(operation.getClass().getSimpleName() + " ended " + operation.getState());
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    @Override
    public boolean pause() {
        // A bucket that is already paused, or done, leaves its children untouched.
        if (super.pause()) {
            List<Operation<?>> operations = _operations;
            if (operations != null) {
                for (Operation<?> operation : operations) {
                    operation.pause();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean resume() {
        if (super.resume()) {
            List<Operation<?>> operations = _operations;
            if (operations != null) {
                for (Operation<?> operation : operations) {
                    operation.resume();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean cancel() {
        if (super.cancel()) {
            List<Operation<?>> operations = _operations;
            if (operations != null) {
                for (Operation<?> operation : operations) {
                    operation.cancel();
                }
            }
            return true;
        }
        return false;
    }
}
