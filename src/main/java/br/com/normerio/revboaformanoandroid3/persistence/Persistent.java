package br.com.normerio.revboaformanoandroid3.persistence;

/**
 * A model object stored through ORMLite. Rows the ORM loads are built with the no-arg constructor,
 * so ModelObjectCache injects them and calls postConstruct once when they enter the cache.
 */
public interface Persistent {

    /**
     * True until postConstruct has run once.
     */
    boolean shouldPostConstruct();

    /**
     * Runs after injection: creates what the injected members are needed for.
     */
    void postConstruct();
}
