/*
 * Holds an ad's name under "dps.ad.name". The page name is "Ad:" plus that name, and becomes
 * "Ad:null" when no name was set.
 */
package br.com.normerio.revboaformanoandroid3.analytics.metrics;

import br.com.normerio.revboaformanoandroid3.model.ContentElement;

public class AdMetrics extends Metrics {

    public AdMetrics() {
        super("ad");
    }

    public void setMetrics(ContentElement<?> contentElement) {
        setData("name", contentElement.getName());
    }

    public String getPageName() {
        return "Ad:" + getData("name");
    }
}
