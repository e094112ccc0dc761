/*
 * Builds the ordered list of refresh steps that bring a piece of dynamic content up to date before
 * it is shown. Each step is an OperationListItem that pairs a needsToPerformOperation check,
 * answered by ArticleViewUtils, with a submitOperation call that starts the refresh on the model
 * object. Every content type gets the metadata refresh. An Article also gets three
 * entitlement-related steps that read the parent collection as well as the article. The id of the
 * content also names the thread the list runs on.
 */
package br.com.normerio.revboaformanoandroid3.operation.download;

import br.com.normerio.revboaformanoandroid3.collectionview.controller.ArticleViewUtils;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.Article;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationList;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;

import java.io.FileNotFoundException;

import javax.inject.Inject;

public class DynamicContentUpdateOperationList extends OperationList {

    /**
     * Parent collection of the content; only the Article-specific items read it.
     */
    private final Collection _collection;
    private final DynamicContent _dynamicContent;

    /**
     * Field-injected, so it stays null until injection has run; every needsToPerformOperation
     * check below dereferences it.
     */
    @Inject ArticleViewUtils _articleViewUtils;

    public DynamicContentUpdateOperationList(DynamicContent dynamicContent, Collection parentCollection) {
        _collection = parentCollection;
        _dynamicContent = dynamicContent;
    }

    @Override
    protected OperationListItem[] getItems() {

        // Metadata refresh, placed first in both arrays; it is submitted only when needsRefresh
        // reports the content as stale.
        OperationListItem updateOperation = new OperationListItem() {

            @Override
            public boolean needsToPerformOperation() {
                return _articleViewUtils.needsRefresh(_dynamicContent);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException,
                    FileNotFoundException {
                DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Updating article metadata for %s", _dynamicContent.getId());
                return _dynamicContent.refresh();
            }
        };

        OperationListItem[] items;

        // Only an Article gets the entitlement and product-id steps; a DynamicBanner or any other
        // DynamicContent gets the metadata refresh alone.
        if (_dynamicContent instanceof Article) {

            // Refreshes the parent collection's entitlements, but only when
            // needsSynchronousEntitlementRefresh says the article needs it done synchronously.
            OperationListItem collectionEntitlementsItem = new OperationListItem() {
                @Override
                public boolean needsToPerformOperation() {
                    return _articleViewUtils.needsSynchronousEntitlementRefresh(_collection, (Article) _dynamicContent);
                }

                @Override
                public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException,
                        FileNotFoundException {
                    DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Synchronously updating collection entitlements for %s", _collection.getId());
                    return _collection.refreshEntitlements();
                }
            };

            // Refreshes the article's product ids, gated by the same collection-and-article check
            // as entitlementsItem below.
            OperationListItem productIdsItem = new OperationListItem() {
                @Override
                public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException,
                        FileNotFoundException {
                    DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Synchronously updating article product ids for %s", _dynamicContent.getId());
                    return ((Article)_dynamicContent).refreshProductIds();
                }

                @Override
                public boolean needsToPerformOperation() {
                    return _articleViewUtils.needsEntitlementRefresh(_collection)
                            && _articleViewUtils.needsEntitlementRefresh(_dynamicContent);
                }

                // Reports a product-id refresh failure as non-terminal; the other three items keep
                // the OperationList default.
                @Override
                public boolean isFailureTerminal() {
                    return false;
                }
            };

            // Refreshes the article's own entitlements; submitted only when both the collection
            // and the article report needsEntitlementRefresh.
            OperationListItem entitlementsItem = new OperationListItem() {

                @Override
                public boolean needsToPerformOperation() {
                    return _articleViewUtils.needsEntitlementRefresh(_collection)
                            && _articleViewUtils.needsEntitlementRefresh(_dynamicContent);
                }

                @Override
                public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException,
                        FileNotFoundException {
                    DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Synchronously updating article entitlements for %s", _dynamicContent.getId());
                    return _dynamicContent.refreshEntitlements();
                }
            };

            // Array order is the order handed to OperationList: metadata, collection entitlements,
            // product ids, then article entitlements.
            items = new OperationListItem[] { updateOperation, collectionEntitlementsItem, productIdsItem, entitlementsItem };

        } else {
            items = new OperationListItem[] { updateOperation };
        }

        return items;
    }

    @Override
    public String getThreadDescription() {
        // Uses the content id as the thread description, so the work can be traced back to the
        // item it refreshes.
        return _dynamicContent.getId();
    }
}
