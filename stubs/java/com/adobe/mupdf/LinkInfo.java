/*
 * Stand-in for the MuPDF renderer's link classes (com.adobe.mupdf), which cannot be had here.
 * Not the vendor's code: plain data holders for the links PdfDocument reads from a PDF file.
 */
package com.adobe.mupdf;

import android.graphics.RectF;

/**
 * A link on a page: rect in unscaled page coordinates, scaledRect set by the view that shows it.
 */
public class LinkInfo {

    public final RectF rect;

    public RectF scaledRect;

    public LinkInfo(float left, float top, float right, float bottom) {
        rect = new RectF(left, top, right, bottom);
    }
}
