/*
 * Singleton with an injectable empty constructor and no members, so the graph supplies one shared
 * instance.
 */
package br.com.normerio.revboaformanoandroid3.operation;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Injected into the collection view controller, which keeps it for the operations it starts.
 */
@Singleton
public class OperationManager {

    @Inject
    public OperationManager() {
    }
}
