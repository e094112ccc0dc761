/*
 * Records an element's name and its one-based position under "dps.nested."; the element and its
 * content must not be null.
 */
package br.com.normerio.revboaformanoandroid3.analytics.metrics;

import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;

/**
 * An element inside the shown collection: its name and its position there.
 */
public class NestedMetrics extends Metrics {

    public NestedMetrics() {
        super("nested");
    }

    public void setMetrics(CollectionElement collectionElement) {
        setData("name", collectionElement.getContentElement().getName());
        setData("position", collectionElement.getIndex() + 1);
    }
}
