/*
 * Marks bitmaps made by BitmapFactory.createPdfBitmap; it adds no behaviour to RefCountedBitmap.
 */
package br.com.normerio.revboaformanoandroid3.image;

import android.graphics.Bitmap;

/**
 * A rendered PDF page (or part of one); mutable, so views may draw on it.
 */
public class RefCountedPdfBitmap extends RefCountedBitmap {

    public RefCountedPdfBitmap(Bitmap bitmap) {
        super(bitmap);
    }
}
