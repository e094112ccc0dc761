/*
 * One-method interface: the view returns the OnDoubleTapListener that should receive its tap
 * callbacks.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.gesture;

import android.view.GestureDetector;

/**
 * A view that handles confirmed single taps and double taps itself.
 */
public interface HasOnDoubleTapListener {
    GestureDetector.OnDoubleTapListener getOnDoubleTapListener();
}
