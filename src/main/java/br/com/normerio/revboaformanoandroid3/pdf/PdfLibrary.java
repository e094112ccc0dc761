/*
 * Reads page sizes and links and renders pages of PDF files addressed by path. renderPage returns
 * a ref-counted bitmap.
 */
package br.com.normerio.revboaformanoandroid3.pdf;

import android.graphics.PointF;
import android.graphics.Rect;

import br.com.normerio.revboaformanoandroid3.image.RefCountedPdfBitmap;

import com.adobe.mupdf.LinkInfo;

import java.io.IOException;

/**
 * Reads and renders the pages of PDF files.
 */
public interface PdfLibrary {

    /**
     * Size of a page in points.
     */
    PointF getPageSize(String path, int page) throws IOException;

    /**
     * The links MuPDF reports on the given page of the file.
     */
    LinkInfo[] getPageLinks(String path, int page) throws IOException;

    /**
     * Renders the region of a page (in page points; the whole page when null) at the scale.
     */
    RefCountedPdfBitmap renderPage(String path, int page, Rect region, float scale) throws IOException;

    /**
     * Writes the implementation's resource state to the log.
     */
    void logResourceInformation();
}
