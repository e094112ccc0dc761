/*
 * A ScaleGestureDetector whose callbacks go to the given DpsGestureListener, which forwards them
 * to its current target; quick scale is switched off right after construction.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.gesture;

import android.content.Context;
import android.view.ScaleGestureDetector;

/**
 * Pinch detector of DpsGestureDetector; its scale callbacks go to the shared DpsGestureListener.
 * Quick scale (double tap and drag) is off, so a double tap stays a double tap.
 */
public class DpsScaleGestureDetector extends ScaleGestureDetector {

    public DpsScaleGestureDetector(Context context, DpsGestureListener listener) {
        super(context, listener);
        setQuickScaleEnabled(false);
    }
}
