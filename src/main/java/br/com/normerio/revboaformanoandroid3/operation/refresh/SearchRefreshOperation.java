/*
 * Refreshes a search collection: after the collection dependency update it rejects empty results,
 * then marks the descriptor as a search carrying the existing collection's keyword and self href.
 */
package br.com.normerio.revboaformanoandroid3.operation.refresh;

import br.com.normerio.revboaformanoandroid3.ViewerExceptionCode;
import br.com.normerio.revboaformanoandroid3.analytics.CollectionEvents;
import br.com.normerio.revboaformanoandroid3.analytics.SearchEvents;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.vo.CollectionDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.EntityDescriptor;
import br.com.normerio.revboaformanoandroid3.operation.exceptions.ModelObjectException;

public class SearchRefreshOperation extends CollectionRefreshOperation {

	private final Collection _collection;
	private SearchEvents _searchEvents;
	private CollectionEvents _collectionEvents;

	public SearchRefreshOperation(Collection entity, SearchEvents searchEvents, CollectionEvents collectionEvents) {
		super(entity);
		_collection = entity;

		_searchEvents = searchEvents;
		_collectionEvents = collectionEvents;
	}

	@Override
	protected void processDependencies(EntityDescriptor newDesc) throws Throwable {

		super.processDependencies(newDesc);

		CollectionDescriptor cd = (CollectionDescriptor) newDesc;

		// A total of zero or less records an empty-search event, clears cached collection metrics
		// and fails with SEARCH_COLLECTION_NO_RESULTS before the fields below are set.
		if (cd.elements.totalNumberOfItems <= 0) {
			_searchEvents.trackEmptySearchViewResults();
			_collectionEvents.clearCachedCollectionMetrics();
			throw new ModelObjectException(ViewerExceptionCode.SEARCH_COLLECTION_NO_RESULTS, "Elements list contain zero results", null);
		}

		// These are set before the base refresh compares and merges the descriptor, so the search
		// flag, keyword and href survive the update.
		cd.isSearch = true;
		cd.searchKeyword = _collection.getSearchKeyword();
		cd.selfHref = _collection.getSelfHref();
	}

}
