/*
 * Contract that Operation calls into: registerOperation when it starts, or when setOwner is called
 * with registerNow, and operationComplete when it finishes.
 */
package br.com.normerio.revboaformanoandroid3.operation;

import br.com.normerio.revboaformanoandroid3.utils.ModificationKey;

/**
 * An object whose operations report to it. At most one state-changing operation is current at a
 * time.
 */
public interface OperationOwner {

    Operation<?> getCurrentStateChangingOperation();

    void registerOperation(Operation<?> operation);

    void operationComplete(Operation<?> operation);

    /**
     * True when the key belongs to an operation registered with this owner and not complete yet.
     */
    boolean validateKey(ModificationKey key);
}
