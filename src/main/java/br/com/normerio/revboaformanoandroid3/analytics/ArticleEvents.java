/*
 * Turns article interactions (scroll, click, view, impression, preview and social share) into
 * calls on the shared AnalyticsTracker. Each public method builds metric objects from the element,
 * merges them with collection state data and referral metrics, and sends an action, or a state for
 * views. Referral metrics are shared state: trackScroll and trackClick set them before delegating
 * to trackArticleEvent, so an event reads whichever gesture was set last. For articles inside a
 * search collection, the search cache is reset and the search metrics are updated before the maps
 * are combined.
 */
package br.com.normerio.revboaformanoandroid3.analytics;

import br.com.normerio.revboaformanoandroid3.analytics.metrics.AdMetrics;
import br.com.normerio.revboaformanoandroid3.analytics.metrics.AppMetrics;
import br.com.normerio.revboaformanoandroid3.analytics.metrics.ArticleMetrics;
import br.com.normerio.revboaformanoandroid3.analytics.metrics.ContentMetrics;
import br.com.normerio.revboaformanoandroid3.analytics.metrics.MeteredMetrics;
import br.com.normerio.revboaformanoandroid3.analytics.metrics.ReferralMetrics;
import br.com.normerio.revboaformanoandroid3.analytics.metrics.SearchMetrics;
import br.com.normerio.revboaformanoandroid3.analytics.metrics.ShareMetrics;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.Article;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Business logic for handling events of type article
 */
@Singleton
public class ArticleEvents {

    /* Events */
    @Inject
    CollectionEvents _collectionEvents;
    /**
     * Supplies the current search term and the cached element that article events reset once a
     * search result is viewed.
     */
    @Inject
    SearchEvents _searchEvents;

    /* Tracker */
    @Inject
    AnalyticsTracker _tracker;

    /* Metrics */
    @Inject
    ReferralMetrics _referralMetrics;
    /**
     * Read only for the project id that goes into social share metrics.
     */
    @Inject
    SettingsService _settingsService;

    /**
     * Empty because every dependency arrives as a field after construction, when the injecting
     * adapter calls injectMembers.
     */
    @Inject
    public ArticleEvents() {
    }

    /**
     * Track the article scroll
     */
    public void trackScroll(CollectionElement ce) {
        // Referral metrics are shared singleton state; setting them before trackArticleEvent makes
        // the scroll gesture part of the referral map that the event reads.
        _referralMetrics.setMetrics(ce, ReferralMetrics.GestureType.SCROLL);
        trackArticleEvent("ArticleScroll", ce, false);
    }

    /**
     * Track when a user clicks in an article (can be ad or editorial article)
     *
     * @param ce
     * @param sourceCe
     */
    public void trackClick(CollectionElement ce, CollectionElement sourceCe) {

        // Set the referral metrics from the source element first
        _referralMetrics.setMetrics(sourceCe, ReferralMetrics.GestureType.CLICK);
        // Unlike scroll, the referral comes from the source element rather than the clicked one,
        // so the event records where the click started.
        trackArticleEvent("ArticleClick", ce, false);
    }

    /**
     * When a user views a article
     *
     * @param ce
     */
    public void trackView(CollectionElement ce) {
        // The only article event sent as a state rather than an action, using the ad or article
        // page name as the page name.
        trackArticleEvent("ArticleView", ce, true);
    }

    /**
     * When a user view a preview for an article
     *
     * @param ce
     * @param timeSpent
     */
    public void trackPreview(ContentElement ce, double timeSpent) {
        // Null or non-article elements fall through to the log branch and send nothing.
        if (ce instanceof Article) {
            ContentMetrics contentMetrics = new ContentMetrics();
            contentMetrics.setMetrics(ce);

            MeteredMetrics metered = new MeteredMetrics();
            // timeSpent is recorded as dwell time, the one value specific to previews.
            metered.setDwellTime(timeSpent);

            // tracking article
            if (ce.isAd()) {
                // Ads are described by AdMetrics and editorial articles by ArticleMetrics;
                // otherwise both branches send the same five maps, merged in order so a later map
                // overwrites matching keys from earlier ones.
                AdMetrics ad = new AdMetrics();
                ad.setMetrics(ce);
                _tracker.trackAction("ArticlePreview", ad.getMapForObject(),
                        contentMetrics.getMapForObject(), _collectionEvents.getStateData(),
                        _referralMetrics.getMapForObject(), metered.getMapForObject());
            } else {
                ArticleMetrics article = new ArticleMetrics();
                article.setMetrics(ce);
                _tracker.trackAction("ArticlePreview", article.getMapForObject(),
                        contentMetrics.getMapForObject(), _collectionEvents.getStateData(),
                        _referralMetrics.getMapForObject(), metered.getMapForObject());
            }
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Null or wrong content element for tracking article events");
        }
    }

    /**
     * When a user shares something with social networks
     *
     * @param ce
     * @param socialChannel
     */
    public void trackSocialShare(CollectionElement ce, String socialChannel) {
        // A null collection element or a non-article leaves nothing to send and, unlike the other
        // methods, is not logged.
        ContentElement contentElement = null;

        if (ce != null) {
            contentElement = ce.getContentElement();
        }

        if (contentElement instanceof Article) {
            ShareMetrics share = new ShareMetrics();
            share.setMetrics(socialChannel);

            ArticleMetrics article = new ArticleMetrics();
            article.setMetrics(contentElement);

            // App metrics carry the project id from settings alongside the share channel and
            // article data.
            AppMetrics metrics = new AppMetrics(_settingsService.getProjectId());

            _tracker.trackAction("SocialShare", share.getMapForObject(),
                    article.getMapForObject(), _referralMetrics.getMapForObject(), metrics.getMapForObject());
        }
    }

    /**
     * When a impression has occured for an article
     *
     * @param ce
     */
    public void trackImpression(CollectionElement ce) {
        trackArticleEvent("ArticleImpression", ce, false);
    }

    /**
     * Shared path for scroll, click, view and impression: builds content and search metrics, picks
     * ad or article metrics, and sends a state when useState is true, otherwise an action.
     */
    private void trackArticleEvent(String eventName, CollectionElement ce, boolean useState) {
        ContentMetrics contentMetrics = new ContentMetrics();
        contentMetrics.setMetrics(ce);

        // create new metric for current search attempt
        SearchMetrics clone = new SearchMetrics();
        // The term is set even when ce is null; only the position depends on ce.
        clone.setData("term", _searchEvents.getSearchTerm());
        if (ce != null) {
            // The position is one-based, so an element at index 0 is reported as position 1 and
            // index 4 as 5.
            clone.setSearchPosition(ce.getIndex() + 1);
        }

        Map<String, Object> metrics = null;
        String articleName = null;
        ContentElement<?> contentElement = null;

        if (ce != null) {
            contentElement = ce.getContentElement();
        }

        if (contentElement instanceof Article) {
            if (contentElement.isAd()) {

                AdMetrics ad = new AdMetrics();
                ad.setMetrics(contentElement);
                // The ad's page name becomes the state's page name when useState is true.
                articleName = ad.getPageName();

                // article of a collection with search
                if (ce.getCollection().isSearch()) {
                    // reset as now we are back to viewing articles and another click can happen again
                    _searchEvents.resetCachedContentElement();
                    // Runs before getStateData is read in the combine call below, so any change it
                    // makes to collection state is part of the merged map.
                    _collectionEvents.updateSearchMetrics(clone.getSearchTerm());
                    // combineMetrics puts the maps in argument order, so on a shared key the later
                    // map wins; the search map is added only for search collections, and it goes
                    // last.
                    metrics = AnalyticsTracker.combineMetrics(ad.getMapForObject(), contentMetrics.getMapForObject(),
                            _collectionEvents.getStateData(), _referralMetrics.getMapForObject(), clone.getMapForObject());
                } else {
                    metrics = AnalyticsTracker.combineMetrics(ad.getMapForObject(), contentMetrics.getMapForObject(),
                            _collectionEvents.getStateData(), _referralMetrics.getMapForObject());
                }
            } else {

                ArticleMetrics article = new ArticleMetrics();
                article.setMetrics(contentElement);
                articleName = article.getPageName();

                // article of a collection with search
                if (ce.getCollection().isSearch()) {
                    // reset as now we are back to viewing articles and another click can happen again
                    _searchEvents.resetCachedContentElement();

                    _collectionEvents.updateSearchMetrics(clone.getSearchTerm());
                    metrics = AnalyticsTracker.combineMetrics(article.getMapForObject(), contentMetrics.getMapForObject(),
                            _collectionEvents.getStateData(), _referralMetrics.getMapForObject(), clone.getMapForObject());
                } else {
                    metrics = AnalyticsTracker.combineMetrics(article.getMapForObject(), contentMetrics.getMapForObject(),
                            _collectionEvents.getStateData(), _referralMetrics.getMapForObject());
                }
            }
            if (useState) {
                // trackState also writes dps.state and dps.event with the event name, so view
                // events carry those keys on top of the merged metrics.
                _tracker.trackState(eventName, articleName, metrics);
            } else {
                _tracker.trackAction(eventName, metrics);
            }
        } else {
            // there is no article! We can't format the article name
            DpsLog.d(DpsLogCategory.ANALYTICS, "Null or wrong content element for tracking article events");
        }
    }
}
