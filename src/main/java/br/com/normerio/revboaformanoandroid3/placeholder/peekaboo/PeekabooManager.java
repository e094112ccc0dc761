/*
 * Singleton with no state or methods; its injectable constructor lets the graph supply one shared
 * instance.
 */
package br.com.normerio.revboaformanoandroid3.placeholder.peekaboo;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Shared by the collection view controllers.
 */
@Singleton
public class PeekabooManager {

    @Inject
    public PeekabooManager() {
    }
}
