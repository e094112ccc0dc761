/*
 * Base for overlay view models: it holds the overlay's own content of type T together with the
 * DynamicContent and CollectionElement it belongs to. All three are fixed at construction and
 * readable by subclasses and by classes in this package.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.model;

import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;

/**
 * State of one overlay that CollectionContext keeps while the collection is shown.
 */
public abstract class AbstractContentViewModel<T> {
    protected final T _content;
    protected final DynamicContent _dynamicContent;
    protected final CollectionElement _collectionElement;

    protected AbstractContentViewModel(T content, DynamicContent dynamicContent, CollectionElement collectionElement) {
        _content = content;
        _dynamicContent = dynamicContent;
        _collectionElement = collectionElement;
    }
}
