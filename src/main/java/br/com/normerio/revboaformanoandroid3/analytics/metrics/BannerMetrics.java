/*
 * Records a banner's name and its one-based position, so the element at index 0 is sent as
 * position 1.
 */
package br.com.normerio.revboaformanoandroid3.analytics.metrics;

import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;

public class BannerMetrics extends Metrics {

    public BannerMetrics() {
        super("banner");
    }

    public void setMetrics(CollectionElement collectionElement) {
        setData("name", collectionElement.getContentElement().getName());
        setData("position", collectionElement.getIndex() + 1);
    }
}
