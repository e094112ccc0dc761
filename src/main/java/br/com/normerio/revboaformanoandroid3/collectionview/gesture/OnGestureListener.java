/*
 * Extends the android gesture callbacks with onUp and allowScroll, so a hosted view can react to
 * the finger lifting and limit how far its container scrolls. Vector2D carries the scroll delta on
 * both axes, and SimpleOnGestureListener is the do-nothing base.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture callbacks a view offers to the scroll container that hosts it. Besides the android
 * callbacks it is told when the finger lifts and it decides how much of a scroll the container
 * may perform.
 */
public interface OnGestureListener extends GestureDetector.OnGestureListener {

    /**
     * Called when the last finger lifts.
     */
    boolean onUp(MotionEvent e);

    /**
     * Returns the part of the scroll delta the container may apply; the rest is kept by the view.
     */
    Vector2D allowScroll(Vector2D scrollDelta);

    /**
     * A scroll distance in pixels.
     */
    class Vector2D {
        /**
         * The fields are public and mutable, and allowScroll may return the very instance it
         * received (SimpleOnGestureListener does), so a caller cannot assume it gets a fresh
         * object.
         */
        public int x;
        public int y;

        public Vector2D(int x, int y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            return "[" + x + ", " + y + "]";
        }
    }

    /**
     * Handles nothing and lets the container scroll freely; subclasses override what they need.
     */
    class SimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener
            implements OnGestureListener, GestureDetector.OnDoubleTapListener {

        @Override
        public boolean onUp(MotionEvent e) {
            // false reports the lift as not handled.
            return false;
        }

        @Override
        public Vector2D allowScroll(Vector2D scrollDelta) {
            // Returning the delta unchanged, e.g. [0, 40] stays [0, 40], leaves the whole scroll
            // to the container.
            return scrollDelta;
        }
    }
}
