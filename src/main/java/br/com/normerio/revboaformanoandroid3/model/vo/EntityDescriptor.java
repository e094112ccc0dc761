/*
 * Base of every parsed descriptor: name, id, version, self and latest-version hrefs, every link by
 * name, the shell flag and edge-auth data. toString shows the simple class name, entityId and
 * version, and marks shells, e.g. "LayoutDescriptor[l1;version=2, shell]".
 */
package br.com.normerio.revboaformanoandroid3.model.vo;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain data read from a delivery-service entity JSON (see EntityDeliveryServiceParser). Boxed or
 * object fields that are null were absent from the JSON.
 */
public class EntityDescriptor {

    public String entityName;
    public String entityId;
    public String version;

    public String selfHref;
    public String latestVersionHref;

    /**
     * Every member of "_links" by name. Never null.
     */
    public Map<String, LinkDescriptor> links = new HashMap<String, LinkDescriptor>();

    /**
     * True when the descriptor was made from an href alone (a link), so only entityType,
     * entityName, entityId, version and selfHref are known.
     */
    public boolean shell;

    /*
     * Edge auth, filled from the response headers by the operations and the parser's converter.
     */
    public String edgeAuthToken;
    /**
     * Boxed, so an absent expiration stays null, while the timestamp and duration default to 0.
     */
    public Long edgeAuthTokenExpiration;
    public String edgeAuthTokenScope;
    public long edgeAuthTokenTimestamp;
    public long edgeAuthTokenDuration;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + entityId + ";version=" + version + (shell ? ", shell]" : "]");
    }
}
