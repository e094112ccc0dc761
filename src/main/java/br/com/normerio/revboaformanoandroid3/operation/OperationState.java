/*
 * PAUSED is entered at start when a pause was already requested, or later from ACTIVE.
 */
package br.com.normerio.revboaformanoandroid3.operation;

/**
 * NOT_STARTED until start; ACTIVE and PAUSED while running; COMPLETED, FAILED and CANCELLED are
 * done.
 */
public enum OperationState {
    NOT_STARTED,
    ACTIVE,
    PAUSED,
    COMPLETED,
    FAILED,
    CANCELLED
}
