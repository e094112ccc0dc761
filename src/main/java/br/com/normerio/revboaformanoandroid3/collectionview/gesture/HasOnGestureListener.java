/*
 * One-method interface returning this package's OnGestureListener that receives the view's
 * gestures.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.gesture;

/**
 * A view whose gestures are handled by a listener the hosting container asks for.
 */
public interface HasOnGestureListener {
    OnGestureListener getOnGestureListener();
}
