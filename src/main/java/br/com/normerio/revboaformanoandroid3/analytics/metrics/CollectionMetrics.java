/*
 * Describes the shown collection under "dps.collection." keys. Every collection or search setter
 * clears the map first, so values such as openCount or searchTerm never carry over from an earlier
 * collection. A search replaces everything with the name "Search" and its term.
 */
package br.com.normerio.revboaformanoandroid3.analytics.metrics;

import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;

/**
 * The collection being shown: the element's own collection when it is one, else the collection
 * that holds it.
 */
public class CollectionMetrics extends Metrics {

    public enum CollectionType {
        HOME, STATIC
    }

    public CollectionMetrics() {
        super("collection");
    }

    public CollectionMetrics(CollectionElement collectionElement) {
        this();
        setMetrics(collectionElement);
    }

    public void setMetrics(CollectionElement collectionElement) {
        // A null element leaves the earlier data in place, because the clear is never reached.
        if (collectionElement == null) {
            return;
        }
        ContentElement<?> content = collectionElement.getContentElement();
        // An element whose content is itself a collection reports that collection; otherwise its
        // parent is used, and when it has neither, nothing changes. Both paths record STATIC,
        // never HOME.
        if (content instanceof Collection) {
            setMetrics((Collection) content, CollectionType.STATIC);
        } else if (collectionElement.getCollection() != null) {
            setMetrics(collectionElement.getCollection(), CollectionType.STATIC);
        }
    }

    public void setMetrics(Collection collection, CollectionType type) {
        clearMetrics();
        setData("name", collection.getName());
        setData("type", type);
    }

    public String getCollectionName() {
        return (String) getData("name");
    }

    public String getPageName() {
        return getCollectionName();
    }

    /**
     * Kept only until the next setMetrics or search call, which clears it.
     */
    public void setCollectionOpenCount(int count) {
        setData("openCount", count);
    }

    public void setSearchCollectionMetrics(String searchTerm) {
        clearMetrics();
        setData("name", "Search");
        setData("searchTerm", searchTerm);
    }
}
