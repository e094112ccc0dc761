/*
 * Keeps the owner-side record of operations: a list of those registered and not yet complete,
 * which validateKey searches, and the current state-changing one. Every change to the record
 * happens under this object's lock. onStateChangingOperationChange runs only after the lock is
 * released.
 */
package br.com.normerio.revboaformanoandroid3.operation;

import br.com.normerio.revboaformanoandroid3.utils.ModificationKey;

import java.util.ArrayList;
import java.util.List;

/**
 * The OperationOwner bookkeeping that owners hand their calls to. The last state-changing
 * operation registered is the current one until it completes.
 */
public class OperationOwnerDelegate implements OperationOwner {

    /**
     * The owner this delegate works for; only named in toString.
     */
    private final Object _owner;

    private final List<Operation<?>> _operations = new ArrayList<Operation<?>>();

    private Operation<?> _currentStateChangingOperation = null;

    public OperationOwnerDelegate(Object owner) {
        _owner = owner;
    }

    @Override
    public synchronized Operation<?> getCurrentStateChangingOperation() {
        return _currentStateChangingOperation;
    }

    @Override
    public void registerOperation(Operation<?> operation) {
        Operation<?> oldOperation;
        synchronized (this) {
            // contains compares with equals; a second registration of the same operation is
            // ignored and fires no change.
            if (_operations.contains(operation)) {
                return;
            }
            _operations.add(operation);
            if (!operation.isStateChanging()) {
                return;
            }
            // A newer state-changing operation replaces the current one even while that one is
            // still running.
            oldOperation = _currentStateChangingOperation;
            _currentStateChangingOperation = operation;
        }
        onStateChangingOperationChange(oldOperation, operation);
    }

    @Override
    public void operationComplete(Operation<?> operation) {
        synchronized (this) {
            _operations.remove(operation);
            // Example: A is registered, then B; when A completes it leaves the list, but the
            // current one stays B.
            if (_currentStateChangingOperation != operation) {
                return;
            }
            _currentStateChangingOperation = null;
        }
        onStateChangingOperationChange(operation, null);
    }

    @Override
    public synchronized boolean validateKey(ModificationKey key) {
        for (Operation<?> operation : _operations) {
            // Matches by identity, so only the very key object of a registered operation passes.
            if (operation._key == key) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called outside the lock whenever the current state-changing operation changes.
     */
    protected void onStateChangingOperationChange(Operation oldOperation, Operation newOperation) {
    }

    @Override
    public String toString() {
        return "OperationOwnerDelegate[" + _owner + "]";
    }
}
