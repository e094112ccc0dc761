/*
 * Reports collection navigation to the analytics tracker: scrolls, clicks, views, opens,
 * impressions and download outcomes. One long-lived CollectionMetrics holds the state of the
 * collection currently shown. Scroll, view, open and the update and clear methods overwrite it,
 * and getStateData exposes its map to other event classes such as BannerEvents. The
 * _ignoreNextView flag lets a caller suppress one following trackView. Search collections are
 * handled apart: views of them are skipped, and opening one only loads the search term from
 * SearchEvents.
 */
package br.com.normerio.revboaformanoandroid3.analytics;

import br.com.normerio.revboaformanoandroid3.analytics.metrics.CollectionMetrics;
import br.com.normerio.revboaformanoandroid3.analytics.metrics.NestedMetrics;
import br.com.normerio.revboaformanoandroid3.analytics.metrics.ReferralMetrics;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionContext;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.signal.collection.ISignalingPagedChunk;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CollectionEvents {

    @Inject AnalyticsTracker _tracker;
    @Inject SearchEvents _searchEvents;
    @Inject ReferralMetrics _referralMetrics;

    /**
     * Set by ignoreNextView. It is cleared either by the next trackView, which then returns
     * without sending, or by a trackOpen of a non-search collection whose name differs from the
     * cached one.
     */
    private boolean _ignoreNextView = false;
    /**
     * Shared state reused across events. Impression and download methods build their own instances
     * so they leave this one unchanged.
     */
    private CollectionMetrics _collectionMetrics = new CollectionMetrics();

    @Inject
    public CollectionEvents() {
    }

    public void trackScroll(CollectionElement collectionElement) {
        // Overwrites the shared state, so later views and banner events report the scrolled
        // collection.
        _collectionMetrics.setMetrics(collectionElement);
        _referralMetrics.setMetrics(collectionElement, ReferralMetrics.GestureType.SCROLL);

        // Only the collection map is sent. The referral set just above is not part of this event,
        // but it stays in place for later ones.
        _tracker.trackAction("CollectionScroll",  _collectionMetrics.getMapForObject());
    }

    public void trackClick(CollectionElement collectionElement, CollectionElement parentCollectionElement) {
        NestedMetrics nestedMetrics = new NestedMetrics();
        nestedMetrics.setMetrics(collectionElement);
        _referralMetrics.setMetrics(parentCollectionElement, ReferralMetrics.GestureType.CLICK);

        // Sends the clicked element's nested map along with the current collection state, which
        // this method does not change.
        _tracker.trackAction("CollectionClick",  nestedMetrics.getMapForObject(), _collectionMetrics.getMapForObject(), _referralMetrics.getMapForObject());
    }

    public void ignoreNextView() {
        _ignoreNextView = true;
    }

    public void trackView(CollectionElement currentElement, CollectionContext collectionContext) {
        // The flag is reset before returning, so each ignoreNextView call skips one view.
        if (_ignoreNextView) {
            _ignoreNextView = false;
            return;
        }

        if (currentElement != null && currentElement.getCollection() != null && currentElement.getCollection().isSearch()) {
            return;
        }

        _collectionMetrics.setMetrics(currentElement);

        // HOME is applied after setMetrics has loaded the element's metrics.
        if (isCollectionHome(currentElement, collectionContext)) {
            _collectionMetrics.setData("type", CollectionMetrics.CollectionType.HOME);
        }
        _tracker.trackState("CollectionView", _collectionMetrics.getPageName(), _collectionMetrics.getMapForObject(), _referralMetrics.getMapForObject());
    }

    public void trackOpen(CollectionElement collectionElement, CollectionContext collectionContext) {
        if (collectionElement != null && collectionElement.getCollection() != null && collectionElement.getCollection().isSearch()) {
            // For a search collection only the term from SearchEvents is stored. No event is sent
            // and the view count is not touched.
            _collectionMetrics.setSearchCollectionMetrics(_searchEvents.getSearchTerm());
        } else if (collectionElement != null) {
            ContentElement<?> content = collectionElement.getContentElement();
            // Reopening the collection already held in the shared metrics sends nothing. In that
            // case a pending ignoreNextView also stays set.
            if (content.getName().equals(_collectionMetrics.getCollectionName())) {
                return;
            }

            // A real open clears any pending ignoreNextView, so the next trackView is reported.
            if (_ignoreNextView) {
                _ignoreNextView = false;
            }

            // Leaving for a regular collection drops the search state in SearchEvents, so the next
            // search starts with no refining term.
            _searchEvents.clearSearchMetrics();
            _collectionMetrics.setMetrics(collectionElement);

            // Precondition: the content of a non-search element must be a Collection, or this cast
            // throws ClassCastException.
            Collection c = (Collection) content;
            int viewCount = c.incrementViewCount();
            // The value returned by incrementViewCount is stored as the open count for this event.
            _collectionMetrics.setCollectionOpenCount(viewCount);

            if (isCollectionHome(collectionElement, collectionContext)) {
                _collectionMetrics.setData("type", CollectionMetrics.CollectionType.HOME);
            }
            _tracker.trackState("CollectionOpen", _collectionMetrics.getPageName(), _collectionMetrics.getMapForObject(), _referralMetrics.getMapForObject());
        }
    }

    /**
     * Returns true when the drawer collection has no leading chunk, or when the element equals the
     * first viewable element of that chunk. An empty chunk or a null first element gives false.
     * For example, if the drawer's first viewable element is the current element, the view is
     * typed HOME.
     */
    private boolean isCollectionHome(CollectionElement currentElement, CollectionContext collectionContext) {
        boolean isHome = false;
        Collection topLevelCollection = collectionContext.getDrawerCollection();
        if (topLevelCollection.getLeadingChunk() == null) { // no elements available on the collectionContext
            isHome = true; // so it is treated as HOME
        } else {
            ISignalingPagedChunk leadingPagedChunk = topLevelCollection.getLeadingChunk();
            if (leadingPagedChunk.currentViewableSize() > 0) {
                CollectionElement firstElementInTopLevelCollection = leadingPagedChunk.getViewableElement(0);

                if (firstElementInTopLevelCollection != null) {
                    isHome = firstElementInTopLevelCollection.equals(currentElement);
                }
            }
        }
        return isHome;
    }

    public void trackImpression(CollectionElement collectionElement) {
        NestedMetrics nestedMetrics = new NestedMetrics();
        nestedMetrics.setMetrics(collectionElement);
        // Both maps come from new instances, so an impression never changes the shared state that
        // views and getStateData report.
        CollectionMetrics colMetrics = new CollectionMetrics();
        colMetrics.setMetrics(collectionElement);

        _tracker.trackAction("CollectionImpression", nestedMetrics.getMapForObject(), colMetrics.getMapForObject(), _referralMetrics.getMapForObject());
    }

    public void trackDownloadStart(Collection collection) {
        CollectionMetrics metrics = new CollectionMetrics();
        // Download events build their metrics from the Collection itself, typed STATIC, with the
        // fixed gesture Save Collection.
        metrics.setMetrics(collection, CollectionMetrics.CollectionType.STATIC);
        metrics.setData("gesture", "Save Collection");
        _tracker.trackAction("CollectionDownloadStart", metrics.getMapForObject());
    }

    public void trackDownloadCompleteByPinning(Collection collection) {
        CollectionMetrics metrics = new CollectionMetrics();
        metrics.setMetrics(collection, CollectionMetrics.CollectionType.STATIC);
        metrics.setData("gesture", "Save Collection");
        _tracker.trackAction("CollectionDownloadComplete", metrics.getMapForObject());
    }

    public void trackDownloadTerminatedByUserCancellation(Collection collection) {
        trackDownloadTerminated(collection, "User Canceled");
    }

    public void trackDownloadTerminatedByError(Collection collection) {
        trackDownloadTerminated(collection, "Download Error");
    }

    public void trackDownloadTerminatedByNoStorage(Collection collection) {
        trackDownloadTerminated(collection, "No Storage Available");
    }

    /**
     * Shared by the three termination methods, which differ only in the error text: User Canceled,
     * Download Error or No Storage Available.
     */
    private void trackDownloadTerminated(Collection collection, String error) {
        CollectionMetrics metrics = new CollectionMetrics();
        metrics.setMetrics(collection, CollectionMetrics.CollectionType.STATIC);
        metrics.setData("error", error);
        metrics.setData("gesture", "Save Collection");
        _tracker.trackAction("CollectionDownloadTerminated", metrics.getMapForObject());
    }

    /**
     * Returns the shared metrics map; BannerEvents attaches it to its events as the current
     * collection state.
     */
    public Map<String, Object> getStateData() {
        return _collectionMetrics.getMapForObject();
    }


    /**
     * Lets callers replace the shared state without sending an event, typing the collection as
     * STATIC.
     */
    public void updateMetrics(Collection collection) {
        _collectionMetrics.setMetrics(collection, CollectionMetrics.CollectionType.STATIC);
    }

    public void updateSearchMetrics(String searchTerm) {
        _collectionMetrics.setSearchCollectionMetrics(searchTerm);
    }

    public void clearCachedCollectionMetrics() {
        _collectionMetrics.clearMetrics();
    }
}
