/*
 * Immutable token value with its receipt time and lifetime; isValid decides whether it may still
 * be sent.
 */
package br.com.normerio.revboaformanoandroid3.entitlement;

/**
 * The delivery service's edge-auth token for an entity: the token, when it was received
 * (timestamp, ms), how long it lives from then (duration, ms) and what it covers (scope).
 */
public class EdgeAuthToken {

    private final String _token;
    private final long _timestamp;
    private final long _duration;
    private final String _scope;

    public EdgeAuthToken(String token, long timestamp, long duration, String scope) {
        _token = token;
        _timestamp = timestamp;
        _duration = duration;
        _scope = scope;
    }

    public String getToken() {
        return _token;
    }

    public long getTimestamp() {
        return _timestamp;
    }

    public long getDuration() {
        return _duration;
    }

    public String getScope() {
        return _scope;
    }

    /**
     * True while the token can still be sent: it has a value and its lifetime has not run out.
     */
    public boolean isValid() {
        // Expiry is timestamp plus duration: received at 1000 with duration 60000, it is valid
        // while now < 61000 and invalid from 61000 on. A null token is never valid.
        return _token != null && System.currentTimeMillis() < _timestamp + _duration;
    }

    @Override
    public String toString() {
        return "EdgeAuthToken[scope=" + _scope + ", timestamp=" + _timestamp + ", duration=" + _duration + "]";
    }
}
