/*
 * Times named spans: startTimeStamp stores the current clock in a shared concurrent map under the
 * key type+name, and endTimeStamp removes that entry and logs the elapsed milliseconds. Calls must
 * pair by the same type and name. Starting again before ending overwrites the earlier start, and
 * ending without a start logs nothing.
 */
package br.com.normerio.revboaformanoandroid3.utils;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Measures named spans of work and logs their length under PERFORMANCE.
 */
public final class PerformanceLogger {

    public static final String ENTITY_ID = " entityId: ";

    private static final Map<String, Long> _startTimes = new ConcurrentHashMap<String, Long>();

    private PerformanceLogger() {
    }

    public static void startTimeStamp(String type, String name) {
        _startTimes.put(type + name, System.currentTimeMillis());
    }

    public static void endTimeStamp(String type, String name) {
        Long start = _startTimes.remove(type + name);
        if (start != null) {
            DpsLog.i(DpsLogCategory.PERFORMANCE, "%s %s took %d ms", type, name, System.currentTimeMillis() - start);
        }
    }
}
