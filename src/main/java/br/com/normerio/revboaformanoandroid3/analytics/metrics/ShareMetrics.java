/*
 * Builds a metrics record named "share" whose one data entry, under the key "channel", is the
 * social channel passed to setMetrics.
 */
package br.com.normerio.revboaformanoandroid3.analytics.metrics;

public class ShareMetrics extends Metrics {

    public ShareMetrics() {
        super("share");
    }

    public void setMetrics(String socialChannel) {
        setData("channel", socialChannel);
    }
}
