/*
 * Sends banner click and impression events to the analytics tracker. Each event is built from a
 * fresh BannerMetrics map plus the current collection state and the referral data. A click also
 * records the parent element as a CLICK referral, so its event carries this gesture.
 */
package br.com.normerio.revboaformanoandroid3.analytics;

import br.com.normerio.revboaformanoandroid3.analytics.metrics.BannerMetrics;
import br.com.normerio.revboaformanoandroid3.analytics.metrics.ReferralMetrics;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BannerEvents {

    @Inject AnalyticsTracker _tracker;
    @Inject ReferralMetrics _referralMetrics;
    @Inject CollectionEvents _collectionEvents;

    private BannerMetrics _bannerMetrics = new BannerMetrics();

    @Inject
    public BannerEvents() {
    }

    public void trackClick(CollectionElement collectionElement, CollectionElement parentCollectionElement) {
        BannerMetrics bannerMetrics = new BannerMetrics();
        bannerMetrics.setMetrics(collectionElement);
        // The referral is set before trackAction reads its map. Swapping these steps would send
        // the previous gesture's referral.
        _referralMetrics.setMetrics(parentCollectionElement, ReferralMetrics.GestureType.CLICK);

        _tracker.trackAction("BannerClick", bannerMetrics.getMapForObject(), _collectionEvents.getStateData(), _referralMetrics.getMapForObject());
    }

    public void trackImpression(CollectionElement collectionElement) {
        final BannerMetrics bannerMetrics = new BannerMetrics();
        bannerMetrics.setMetrics(collectionElement);
        // Unlike trackClick, this leaves the shared referral metrics as they are, so the
        // impression carries whatever referral was set last.
        _tracker.trackAction("BannerImpression", bannerMetrics.getMapForObject(), _collectionEvents.getStateData(), _referralMetrics.getMapForObject());
    }

}
