/*
 * Lists nine window positions: the in-view slot plus a near and a far slot on each side. Each
 * carries a lifecycle state, a signed distance (positive for right and down, negative for left and
 * up, 1 for near, 2 for far) and a sub-priority ordering right, down, left and up as 0 to 3. The
 * state and enabled flag live on the shared enum constants, so every user in the process sees the
 * same values.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.controller;

import br.com.normerio.revboaformanoandroid3.content.delegates.IContentLifecycle.LifecycleState;

public enum WindowLocation {
    IN_VIEW(LifecycleState.IN_VIEW, 0, 0, /* enabled = */ true),
    NEAR_RIGHT(LifecycleState.NEAR, 1, 0, /* enabled = */ true),
    NEAR_DOWN(LifecycleState.NEAR, 1, 1, /* enabled = */ true),
    NEAR_LEFT(LifecycleState.NEAR, -1, 2, /* enabled = */ true),
    NEAR_UP(LifecycleState.NEAR, -1, 3, /* enabled = */ true),
    FAR_RIGHT(LifecycleState.FAR, 2, 0, /* enabled = */ true),
    FAR_DOWN(LifecycleState.FAR, 2, 1, /* enabled = */ true),
    FAR_LEFT(LifecycleState.FAR, -2, 2, /* enabled = */ true),
    FAR_UP(LifecycleState.FAR, -2, 3, /* enabled = */ true);

    private final LifecycleState _initialState;
    private LifecycleState _state;
    private final int _distanceFromCenter;
    private final int _subPriorityWithinWindow;
    /**
     * Volatile so that a change made by one thread is seen by reads on other threads.
     */
    private volatile boolean _enabled;

    WindowLocation(LifecycleState initialState, int distanceFromCenter, int subPriorityWithinWindow, boolean enabled) {
        _initialState = initialState;
        _state = initialState;
        _distanceFromCenter = distanceFromCenter;
        _subPriorityWithinWindow = subPriorityWithinWindow;
        _enabled = enabled;
    }

    public LifecycleState getLifecycleState() {
        return _state;
    }

    public void setLifecycleState(LifecycleState state) {
        _state = state;
    }

    public int getDistanceFromInView() {
        return _distanceFromCenter;
    }

    public int getSubPriorityWithinWindow() {
        return _subPriorityWithinWindow;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public void setEnabled(boolean enabled) {
        _enabled = enabled;
    }

    /**
     * Restores only the lifecycle state; the enabled flag keeps whatever value was last set.
     */
    public void reset() {
        _state = _initialState;
    }
}
