/*
 * Creates the app's reference-counted bitmaps. It either decodes an image file with Android's own
 * BitmapFactory or allocates a blank bitmap for PDF rendering.
 */
package br.com.normerio.revboaformanoandroid3.image;

import android.graphics.Bitmap;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BitmapFactory {

    @Inject
    public BitmapFactory() {
    }

    /**
     * Null when the file is missing or not an image.
     */
    public RefCountedBitmap decodeFile(String path) {
        Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            DpsLog.w(DpsLogCategory.CONTENT_PROCESSING, "Could not decode %s", path);
            return null;
        }
        return new RefCountedBitmap(bitmap);
    }

    public RefCountedPdfBitmap createPdfBitmap(int width, int height) {
        // Sizes below 1 are raised to 1, since createBitmap rejects zero or negative sizes; e.g.
        // 0×300 gives 1×300. ARGB_8888 takes four bytes a pixel.
        return new RefCountedPdfBitmap(Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888));
    }
}
