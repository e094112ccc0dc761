/*
 * Builds a two-item list for a card whose content element is DynamicContent. The first item
 * updates the content within its collection, and the second downloads and parses it; each is
 * created and started by the factory only when its item is submitted. Any other card gets an empty
 * list.
 */
package br.com.normerio.revboaformanoandroid3.operation.prefetch;

import br.com.normerio.revboaformanoandroid3.model.Card;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationFactory;
import br.com.normerio.revboaformanoandroid3.operation.OperationList;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;

/**
 * Refreshes and silently downloads the dynamic content behind a card before the reader opens it.
 */
public class PrefetchCardOperationList extends OperationList {

    private final Card _card;
    private final OperationFactory _operationFactory;

    public PrefetchCardOperationList(Card card, OperationFactory operationFactory) {
        _card = card;
        _operationFactory = operationFactory;
    }

    @Override
    protected OperationListItem[] getItems() {
        ContentElement<?> contentElement = _card.getContentElement();
        // instanceof is false for null, so a card with no content element also yields no items.
        if (!(contentElement instanceof DynamicContent)) {
            return new OperationListItem[0];
        }
        final DynamicContent dynamicContent = (DynamicContent) contentElement;
        // Read once while building; both items use this element, and the update uses its
        // collection.
        final CollectionElement collectionElement = _card.getCollectionElement();

        OperationListItem updateItem = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // Always run: the content is refreshed whether or not it was fetched before.
                return true;
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation<OperationProgress> operation = _operationFactory.createDynamicContentUpdateOperationList(
                        dynamicContent, collectionElement.getCollection());
                operation.start();
                return operation;
            }
        };

        OperationListItem downloadItem = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // Always run as well; the bucket is created with its last flag set to true.
                return true;
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation<OperationProgress> operation = _operationFactory.createDynamicContentDownloadAndParseOperationBucket(
                        dynamicContent, collectionElement, true);
                operation.start();
                return operation;
            }
        };

        // The update item is listed before the download item.
        return new OperationListItem[] { updateItem, downloadItem };
    }

    @Override
    public String getThreadDescription() {
        return _card.getContentElement().getId();
    }
}
