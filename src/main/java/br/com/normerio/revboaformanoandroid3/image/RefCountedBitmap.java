/*
 * Wraps a bitmap with a count that starts at one. release lowers the count and recycles the bitmap
 * when it reaches zero.
 */
package br.com.normerio.revboaformanoandroid3.image;

import android.graphics.Bitmap;

/**
 * A bitmap shared by the renderer and the view that shows it. It is recycled when its reference
 * is released.
 */
public class RefCountedBitmap {

    private final Bitmap _bitmap;
    private int _references = 1;

    public RefCountedBitmap(Bitmap bitmap) {
        _bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return _bitmap;
    }

    public synchronized void release() {
        // Synchronized so that two releases on different threads cannot both read the same count.
        _references--;
        if (_references == 0) {
            _bitmap.recycle();
        }
    }
}
