/*
 * Holds a dwell time in seconds, exactly as given, under "dps.metered.dwellTime".
 */
package br.com.normerio.revboaformanoandroid3.analytics.metrics;

public class MeteredMetrics extends Metrics {

    public MeteredMetrics() {
        super("metered");
    }

    public void setDwellTime(double seconds) {
        setData("dwellTime", seconds);
    }
}
