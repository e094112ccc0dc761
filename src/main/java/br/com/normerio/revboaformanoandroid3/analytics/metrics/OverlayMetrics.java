/*
 * Records an overlay's type and id under "dps.rich.". The engagement instances use the same group,
 * so their "dps.rich.engagement" key fits alongside an overlay's keys in one event.
 */
package br.com.normerio.revboaformanoandroid3.analytics.metrics;

import br.com.normerio.revboaformanoandroid3.articlemodel.Overlay;

/**
 * An overlay in an article. The two engagement instances are shared and never changed.
 */
public class OverlayMetrics extends Metrics {

    public static final Metrics ENGAGEMENT_AUTO_PLAY = engagement("AutoPlay");
    public static final Metrics ENGAGEMENT_USER_INITIATED = engagement("UserInitiated");

    public OverlayMetrics(Overlay overlay) {
        super("rich");
        setData("type", overlay.type);
        setData("id", overlay.id);
    }

    private static Metrics engagement(String engagement) {
        // A plain Metrics is enough here, because only the engagement key is needed.
        Metrics metrics = new Metrics("rich");
        metrics.setData("engagement", engagement);
        return metrics;
    }
}
