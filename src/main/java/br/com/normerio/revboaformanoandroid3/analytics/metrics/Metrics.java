/*
 * Base for every metrics group. A subclass picks the group in its constructor and stores values by
 * short key; getMapForObject returns them under their full names. Access is synchronized, and the
 * LinkedHashMap keeps keys in the order they were first set.
 */
package br.com.normerio.revboaformanoandroid3.analytics.metrics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values for one analytics event, sent under "dps.&lt;group&gt;.&lt;key&gt;". A null value is
 * never held: setting one removes the key.
 */
public class Metrics {

    private final String _prefix;
    private final Map<String, Object> _data = new LinkedHashMap<String, Object>();

    protected Metrics(String group) {
        _prefix = "dps." + group + ".";
    }

    /**
     * Replacing an existing key keeps its original position in the order.
     */
    public synchronized void setData(String key, Object value) {
        if (value == null) {
            _data.remove(key);
        } else {
            _data.put(key, value);
        }
    }

    protected synchronized Object getData(String key) {
        return _data.get(key);
    }

    public synchronized void clearMetrics() {
        _data.clear();
    }

    /**
     * Builds a new map on each call, so a caller may change it freely; for example, group
     * "article" with key "name" becomes "dps.article.name".
     */
    public synchronized Map<String, Object> getMapForObject() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> entry : _data.entrySet()) {
            map.put(_prefix + entry.getKey(), entry.getValue());
        }
        return map;
    }
}
