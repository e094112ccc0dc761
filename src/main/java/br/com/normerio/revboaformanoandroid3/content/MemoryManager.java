/*
 * An injectable singleton with no state and no methods, built through its empty constructor and
 * shared.
 */
package br.com.normerio.revboaformanoandroid3.content;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The application's view of memory pressure, shared by the collection view controllers.
 */
@Singleton
public class MemoryManager {

    @Inject
    public MemoryManager() {
    }
}
