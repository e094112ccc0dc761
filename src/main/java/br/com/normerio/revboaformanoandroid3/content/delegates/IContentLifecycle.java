/*
 * Classifies content by its signed distance from the focused item, and lets each item hold its
 * current state; only distances 0 and ±1 get their own state.
 */
package br.com.normerio.revboaformanoandroid3.content.delegates;

/**
 * Content whose loading follows how close it is to what the reader sees: content IN_VIEW is
 * shown, NEAR content is prepared, FAR content keeps as little as possible.
 */
public interface IContentLifecycle {

    enum LifecycleState {
        IN_VIEW,
        NEAR,
        FAR;

        /**
         * 0 is in view, 1 is near, anything further is far.
         */
        public static LifecycleState forDistance(int distanceFromFocus) {
            // The sign is dropped, so -1 and 1 are both NEAR and -5 is FAR.
            int distance = Math.abs(distanceFromFocus);
            if (distance == 0) {
                return IN_VIEW;
            } else if (distance == 1) {
                return NEAR;
            }
            return FAR;
        }
    }

    LifecycleState getLifecycleState();

    void setLifecycleState(LifecycleState state);
}
