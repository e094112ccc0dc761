/*
 * Base of the two page-image kinds, PdfAsset and RasterAsset; the readers set the public uri and
 * size fields right after construction, and toString prints the concrete class name with both.
 */
package br.com.normerio.revboaformanoandroid3.articlemodel;

import android.net.Uri;

/**
 * The page image of one article page: a PDF page or a raster image.
 */
public abstract class Asset {

    /**
     * The local file.
     */
    public Uri uri;

    /**
     * The declared size of the content.
     */
    public Dimension size;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + uri + ", " + size + "]";
    }
}
