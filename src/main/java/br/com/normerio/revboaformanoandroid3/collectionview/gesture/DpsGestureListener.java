/*
 * Routes every callback of the shared gesture and scale detectors to one target listener, which
 * the touched view installs with setTarget. With no target, each callback does nothing and returns
 * false (not handled). Double-tap and scale callbacks reach the target only if it also implements
 * those android interfaces; otherwise they are dropped the same way. The target is the only state.
 * Its accessors are synchronized, and each callback reads it once, so a concurrent setTarget
 * cannot send the null check and the call to different targets.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The listener behind the shared DpsGestureDetector: it forwards each gesture to the view that took
 * the current touch sequence (see setTarget).
 */
@Singleton
public class DpsGestureListener implements GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener {

    /**
     * The single receiver of forwarded gestures, or null; read and written only through the
     * synchronized accessors.
     */
    private OnGestureListener _target;

    @Inject
    public DpsGestureListener() {
    }

    /**
     * Makes the given listener the receiver of the gestures that follow, normally called on
     * ACTION_DOWN by the view that got the touch.
     */
    public synchronized void setTarget(OnGestureListener target) {
        _target = target;
    }

    public synchronized OnGestureListener getTarget() {
        return _target;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // The target is copied to a local so that the null check and the call both use the same
        // object.
        OnGestureListener target = getTarget();
        return target != null && target.onDown(e);
    }

    @Override
    public void onShowPress(MotionEvent e) {
        OnGestureListener target = getTarget();
        if (target != null) {
            target.onShowPress(e);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        OnGestureListener target = getTarget();
        return target != null && target.onSingleTapUp(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        OnGestureListener target = getTarget();
        return target != null && target.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        OnGestureListener target = getTarget();
        if (target != null) {
            target.onLongPress(e);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        OnGestureListener target = getTarget();
        return target != null && target.onFling(e1, e2, velocityX, velocityY);
    }

    /**
     * Called by DpsGestureDetector on every ACTION_UP.
     */
    public boolean onUp(MotionEvent e) {
        // onUp is not an android callback; it is declared by this package's OnGestureListener, so
        // every target implements it.
        OnGestureListener target = getTarget();
        return target != null && target.onUp(e);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        GestureDetector.OnDoubleTapListener target = getDoubleTapTarget();
        return target != null && target.onSingleTapConfirmed(e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        GestureDetector.OnDoubleTapListener target = getDoubleTapTarget();
        return target != null && target.onDoubleTap(e);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        GestureDetector.OnDoubleTapListener target = getDoubleTapTarget();
        return target != null && target.onDoubleTapEvent(e);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        ScaleGestureDetector.OnScaleGestureListener target = getScaleTarget();
        return target != null && target.onScaleBegin(detector);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        ScaleGestureDetector.OnScaleGestureListener target = getScaleTarget();
        return target != null && target.onScale(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        ScaleGestureDetector.OnScaleGestureListener target = getScaleTarget();
        if (target != null) {
            target.onScaleEnd(detector);
        }
    }

    /**
     * Forgets the target, so no gesture reaches a view that is gone.
     */
    public void reset() {
        DpsLog.v(DpsLogCategory.GESTURE, "Resetting the gesture listener");
        // Goes through the synchronized setter, so a callback running at the same time sees either
        // the old target or null, never a half-set value.
        setTarget(null);
    }

    /**
     * Confirmed-tap and double-tap callbacks need the target to implement OnDoubleTapListener too;
     * OnGestureListener.SimpleOnGestureListener does, so its subclasses receive them.
     */
    private GestureDetector.OnDoubleTapListener getDoubleTapTarget() {
        OnGestureListener target = getTarget();
        return target instanceof GestureDetector.OnDoubleTapListener ? (GestureDetector.OnDoubleTapListener) target : null;
    }

    /**
     * Scale callbacks reach only a target that also implements OnScaleGestureListener; for any
     * other target onScaleBegin returns false.
     */
    private ScaleGestureDetector.OnScaleGestureListener getScaleTarget() {
        OnGestureListener target = getTarget();
        return target instanceof ScaleGestureDetector.OnScaleGestureListener ? (ScaleGestureDetector.OnScaleGestureListener) target : null;
    }
}
