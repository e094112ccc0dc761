/*
 * Sends analytics for one overlay inside an article. Start, stop and URL click events each combine
 * the overlay, article and collection metric maps. All three metric objects are built once in the
 * constructor, so every event from one tracker reports the same context. The tracker field is
 * filled from the application graph at construction.
 */
package br.com.normerio.revboaformanoandroid3.analytics;

import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.analytics.metrics.ArticleMetrics;
import br.com.normerio.revboaformanoandroid3.analytics.metrics.CollectionMetrics;
import br.com.normerio.revboaformanoandroid3.analytics.metrics.OverlayMetrics;
import br.com.normerio.revboaformanoandroid3.articlemodel.Overlay;
import br.com.normerio.revboaformanoandroid3.model.Article;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;

import javax.inject.Inject;

public class OverlayTracker {

    protected Overlay _overlay;
    protected OverlayMetrics _overlayMetrics;
    protected Article _article;
    protected ArticleMetrics _articleMetrics;
    protected CollectionMetrics _collectionMetrics;

    @Inject AnalyticsTracker _tracker;

    public OverlayTracker(Overlay overlay, Article article, CollectionElement collectionElement) {
        // Injection runs first so _tracker is set before any track call. The graph only fills
        // fields, because this constructor needs arguments it cannot supply.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _overlay = overlay;
        _article = article;
        _overlayMetrics = new OverlayMetrics(_overlay);
        _articleMetrics = new ArticleMetrics(_article);
        _collectionMetrics = new CollectionMetrics(collectionElement);
    }

    public void trackView() {
    }

    public void trackStart(boolean isAutoplay) {
        // The autoplay flag picks the engagement map: ENGAGEMENT_AUTO_PLAY when true,
        // ENGAGEMENT_USER_INITIATED when false. The other maps are the same in both branches.
        if (isAutoplay) {
            _tracker.trackAction("OverlayStart", _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(), OverlayMetrics.ENGAGEMENT_AUTO_PLAY.getMapForObject(), _collectionMetrics.getMapForObject());
        } else {
            _tracker.trackAction("OverlayStart", _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(), OverlayMetrics.ENGAGEMENT_USER_INITIATED.getMapForObject(), _collectionMetrics.getMapForObject());
        }
    }

    public void trackStop() {
        // Unlike start, stop carries no engagement map.
        _tracker.trackAction("OverlayStop", _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(), _collectionMetrics.getMapForObject());
    }

    public void trackUrlClick(String url, AnalyticsTracker.UrlDestination urlDestination) {
        // URL clicks go through trackURLClick with their destination and the same three context
        // maps.
        _tracker.trackURLClick(url, urlDestination, _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(), _collectionMetrics.getMapForObject());
    }

}
