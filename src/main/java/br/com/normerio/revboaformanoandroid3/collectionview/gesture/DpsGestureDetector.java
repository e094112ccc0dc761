/*
 * Sends each touch event to a scale detector first and hands it to the platform gesture detector
 * only when a two-finger scale is not in progress. It tracks whether a touch sequence is under
 * way, from down until up or cancel, and whether scaling happened. The scaling flag is cleared 100
 * ms after the lift. A weakly referenced set records moving views, and reset() empties it and
 * resets the listener.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.gesture;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Extended android gesture detector with scale handling.
 * <p/>
 */
@Singleton
public class DpsGestureDetector extends GestureDetector {

    private DpsGestureListener _gestureListener;

    private DpsScaleGestureDetector _scaleGestureDetector;

    private boolean _dpsHandlingPointer = false;

    private boolean _isScaling = false;

    /**
     * One handler for every event, so a new touch-down cancels the reset posted at the last lift.
     */
    private final Handler _handler = new Handler(Looper.getMainLooper());

    private final Set<View> _viewsInMotion = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    @Inject
    public DpsGestureDetector(Context context, DpsGestureListener listener) {
        super(context, listener);

        if (listener == null) {
            throw new IllegalArgumentException("Listener must not be null.");
        }

        // With long-press detection off, this detector never reports onLongPress to the listener.
        this.setIsLongpressEnabled(false);

        _gestureListener = listener;
        _scaleGestureDetector = new DpsScaleGestureDetector(context, _gestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean retVal = false;

        _scaleGestureDetector.onTouchEvent(event);
        // During a two-pointer scale the event is consumed here and the platform detector never
        // sees it, so no taps or scrolls are reported mid-pinch.
        if (_scaleGestureDetector.isInProgress() && event.getPointerCount() == 2) {
            retVal = true;
            _isScaling = true;
        } else {
            retVal = super.onTouchEvent(event) | retVal;
        }

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            _dpsHandlingPointer = true;
            _isScaling = false;
            // A new touch cancels any reset still pending from the previous lift, so that reset
            // cannot clear the flag during the new gesture.
            _handler.removeCallbacks(_resetIsScaling);
        } else if (action == MotionEvent.ACTION_UP) {
            retVal = _gestureListener.onUp(event) | retVal;

            _dpsHandlingPointer = false;

            // isScaling() stays true for 100 ms after the lift, and the runnable then clears it on
            // the main thread.
            _handler.postDelayed(_resetIsScaling, 100);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            // Cancel clears only the pointer flag; no reset is posted, so isScaling keeps its
            // value until the next down.
            _dpsHandlingPointer = false;
        }

        return retVal;
    }

    public boolean isDpsHandlingPointer() {
        return _dpsHandlingPointer;
    }

    public void setDpsHandlingPointer(boolean newValue) {
        _dpsHandlingPointer = newValue;
    }

    public boolean isScaling() {
        return _isScaling;
    }

    /*
        Registra as views que estão em movimento; a referência a cada view é fraca.
     */
    public void addViewInMotion(View v) {
        // Locked because the backing WeakHashMap is not synchronized; entries drop out once a view
        // is no longer strongly referenced elsewhere.
        synchronized (_viewsInMotion) {
            _viewsInMotion.add(v);
        }
    }

    public void removeViewInMotion(View v) {
        synchronized (_viewsInMotion) {
            _viewsInMotion.remove(v);
        }
    }

    private Runnable _resetIsScaling = new Runnable() {
        @Override
        public void run() {
            _isScaling = false;
        }
    };

    /**
     * Leaves the pointer and scaling flags as they are.
     */
    public void reset() {
        _viewsInMotion.clear();
        _gestureListener.reset();
    }
}
