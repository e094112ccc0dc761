/*
 * Tracks search executions and result views. The current term is kept in SearchMetrics and the
 * previously reported term in _cachedSearchTerm. When the term changes between reports, the old
 * term is sent as the refining value. _cachedContentElement stops a result view for the same
 * element from being sent twice until resetCachedContentElement clears it. clearSearchMetrics
 * resets both the metrics and the cached term.
 */
package br.com.normerio.revboaformanoandroid3.analytics;

import br.com.normerio.revboaformanoandroid3.analytics.metrics.CollectionMetrics;
import br.com.normerio.revboaformanoandroid3.analytics.metrics.ReferralMetrics;
import br.com.normerio.revboaformanoandroid3.analytics.metrics.SearchMetrics;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;

import com.google.common.base.Strings;

import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SearchEvents {

    @Inject AnalyticsTracker _tracker;
    @Inject ReferralMetrics _referralMetrics;

    private String _cachedSearchTerm = null;
    private CollectionElement _cachedContentElement = null;
    private SearchMetrics _searchMetrics = new SearchMetrics();

    @Inject
    public SearchEvents() {
    }

    public void trackSearchExecution(CollectionElement collectionElement) {
        _searchMetrics.resetSearchPosition();
        _searchMetrics.resetSearchResultCount();

        final CollectionMetrics collectionMetrics = new CollectionMetrics(collectionElement);

        // If a term was reported before, it is written to the collection metrics and sent as
        // refining. For example, searching a and then b sends refining a with the second
        // execution.
        if (!Strings.isNullOrEmpty(_cachedSearchTerm)) {
            collectionMetrics.setSearchCollectionMetrics(_cachedSearchTerm);
            _searchMetrics.setData("refining", _cachedSearchTerm);
        }

        // Caches the current term so the next execution or view can detect a refinement.
        _cachedSearchTerm = _searchMetrics.getSearchTerm();

        _referralMetrics.setSearchTerm(_searchMetrics.getSearchTerm());

        _tracker.trackAction("SearchExecution", _searchMetrics.getMapForObject(), collectionMetrics.getMapForObject());
    }

    public void trackSearchViewResults(CollectionElement collectionElement, int resultCount) {
        // Non-search collections are ignored. Neither collectionElement nor its collection may be
        // null here.
        if (!collectionElement.getCollection().isSearch()) {
            return;
        }

        // This is an identity check: the same element object is reported once, while an equal but
        // distinct object is tracked again.
        if (_cachedContentElement == collectionElement) { // Do not send repeated tracks
            return;
        }

        // Objects.equals treats two nulls as equal, so no refining value is set when neither term
        // exists.
        if (!Objects.equals(_cachedSearchTerm, _searchMetrics.getSearchTerm())) {
            _searchMetrics.setData("refining", _cachedSearchTerm);
            _cachedSearchTerm = _searchMetrics.getSearchTerm();
        }

        _cachedContentElement = collectionElement;

        _searchMetrics.setSearchResultCount(resultCount);
        _searchMetrics.resetSearchPosition();

        _tracker.trackState("SearchResultsView", _searchMetrics.getPageName(), _searchMetrics.getMapForObject());
    }

    public void trackEmptySearchViewResults() {
        _searchMetrics.resetSearchPosition();
        // Reports zero results without changing the cached term or the cached element.
        _searchMetrics.setSearchResultCount(0);

        _tracker.trackState("SearchResultsView", _searchMetrics.getPageName(), _searchMetrics.getMapForObject());
    }

    public void setSearchTerm(String queryText) {
        // Null or empty queries keep the previous term.
        if (!Strings.isNullOrEmpty(queryText)) {
            _searchMetrics.setSearchTerm(queryText);
        }
    }

    public String getSearchTerm() {
        return _searchMetrics.getSearchTerm();
    }

    public void resetCachedContentElement() {
        _cachedContentElement = null;
    }

    public void clearSearchMetrics() {
        _searchMetrics.clearMetrics();
        _cachedSearchTerm = null;
    }

}
