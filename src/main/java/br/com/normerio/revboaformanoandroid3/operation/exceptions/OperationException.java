/*
 * A checked exception carrying only a message, for an operation started twice or awaited before
 * starting.
 */
package br.com.normerio.revboaformanoandroid3.operation.exceptions;

/**
 * An operation was used out of turn: started twice, or waited on before it was started.
 */
public class OperationException extends Exception {

    public OperationException(String message) {
        super(message);
    }
}
