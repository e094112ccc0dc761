/*
 * Records a content element's id and name under "dps.content."; from a collection element it adds
 * the position as well.
 */
package br.com.normerio.revboaformanoandroid3.analytics.metrics;

import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;

/**
 * The content element an event is about; from a collection element also its position.
 */
public class ContentMetrics extends Metrics {

    public ContentMetrics() {
        super("content");
    }

    public void setMetrics(ContentElement<?> contentElement) {
        setData("id", contentElement.getId());
        setData("name", contentElement.getName());
    }

    public void setMetrics(CollectionElement collectionElement) {
        // When the element or its content is null, nothing changes and the earlier values remain.
        if (collectionElement != null && collectionElement.getContentElement() != null) {
            setMetrics(collectionElement.getContentElement());
            // Index plus one, so the first element is position 1.
            setData("position", collectionElement.getIndex() + 1);
        }
    }
}
