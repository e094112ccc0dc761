package br.com.normerio.revboaformanoandroid3.model;

import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;

/**
 * One card of a browse page: a collection element shown with the card template the layout gives
 * it.
 */
public class Card {

    private final CollectionElement _collectionElement;
    private final DistilledCardTemplate _template;

    public Card(CollectionElement collectionElement, DistilledCardTemplate template) {
        _collectionElement = collectionElement;
        _template = template;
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

    public DistilledCardTemplate getTemplate() {
        return _template;
    }

    @Override
    public String toString() {
        return "Card[" + _collectionElement + "]";
    }
}
