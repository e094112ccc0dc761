/*
 * Wraps one collection element so it can be handed around as a card of a browse page; the content
 * getter only forwards to that element, so the element passed in must not be null.
 */
package br.com.normerio.revboaformanoandroid3.model;

import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;

/**
 * One card of a browse page: the collection element it shows.
 */
public class Card {

    private final CollectionElement _collectionElement;

    public Card(CollectionElement collectionElement) {
        _collectionElement = collectionElement;
    }

    public CollectionElement getCollectionElement() {
        return _collectionElement;
    }

    /**
     * The article, banner or collection the card shows.
     */
    public ContentElement<?> getContentElement() {
        return _collectionElement.getContentElement();
    }
}
