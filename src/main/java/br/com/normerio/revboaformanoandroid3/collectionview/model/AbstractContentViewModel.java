package br.com.normerio.revboaformanoandroid3.collectionview.model;

import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;

/**
 * The state of one piece of article content (an overlay) that outlives its views: the
 * CollectionContext keeps one model per content while the collection is shown, so a view created
 * again resumes where the previous one stopped.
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

    public T getContent() {
        return _content;
    }

    public DynamicContent getDynamicContent() {
        return _dynamicContent;
    }

    public CollectionElement getCollectionElement() {
        return _collectionElement;
    }
}
