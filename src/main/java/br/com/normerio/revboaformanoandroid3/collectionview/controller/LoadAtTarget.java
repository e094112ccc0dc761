/*
 * Wraps one nullable entity name, fixed at construction, that picks the page to load first;
 * toString shows it for logging.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.controller;

/**
 * The element a collection's elements are loaded around: the first page loaded is the one that
 * holds the element with this entity name. A null name loads from the start.
 */
public class LoadAtTarget {
    private final String _entityName;

    public LoadAtTarget(String entityName) {
        _entityName = entityName;
    }

    public String getEntityName() {
        return _entityName;
    }

    @Override
    public String toString() {
        return "LoadAtTarget[" + _entityName + "]";
    }
}
