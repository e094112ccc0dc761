/*
 * Records the project id under "dps.app.projectId" at construction; a null id leaves the key out.
 */
package br.com.normerio.revboaformanoandroid3.analytics.metrics;

public class AppMetrics extends Metrics {

    public AppMetrics(String projectId) {
        super("app");
        setData("projectId", projectId);
    }
}
