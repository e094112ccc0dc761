/*
 * Keeps the collection, content and gesture of the latest scroll or click, plus the latest search
 * term, under "dps.referral." keys. A gesture overwrites the first three but leaves the search
 * term in place.
 */
package br.com.normerio.revboaformanoandroid3.analytics.metrics;

import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;

/**
 * Where the reader came from: the collection and gesture of the last scroll or click, and the
 * last search term. One shared instance, provided by the application module.
 */
public class ReferralMetrics extends Metrics {

    public enum GestureType {
        SCROLL, CLICK
    }

    public ReferralMetrics() {
        super("referral");
    }

    public void setMetrics(CollectionElement collectionElement, GestureType gestureType) {
        // A null element, or a missing collection or content, removes that key, so no name from an
        // earlier gesture survives.
        setData("collection", collectionElement != null && collectionElement.getCollection() != null
                ? collectionElement.getCollection().getName() : null);
        setData("content", collectionElement != null && collectionElement.getContentElement() != null
                ? collectionElement.getContentElement().getName() : null);
        setData("gesture", gestureType);
    }

    public void setSearchTerm(String searchTerm) {
        setData("searchTerm", searchTerm);
    }
}
