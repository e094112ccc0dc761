/*
 * Implements PdfLibrary with MuPDF's PdfDocument, opening each file path once and keeping the
 * document in a map for later calls. Every call goes through the synchronized open, which guards
 * the map, while the page calls run outside that lock. renderPage sizes a bitmap from the page or
 * region and the scale, gets it from the shared BitmapFactory and draws the page into it.
 */
package br.com.normerio.revboaformanoandroid3.pdf;

import android.graphics.PointF;
import android.graphics.Rect;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.image.BitmapFactory;
import br.com.normerio.revboaformanoandroid3.image.RefCountedPdfBitmap;

import com.adobe.mupdf.LinkInfo;
import com.adobe.mupdf.PdfDocument;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * PdfLibrary over the MuPDF renderer. Documents stay open for reuse, one per file.
 */
public class MuPdfLibrary implements PdfLibrary {

    @Inject
    static BitmapFactory _bitmapFactory;

    /**
     * Keyed by the path string; entries are only ever added.
     */
    private final Map<String, PdfDocument> _documents = new HashMap<String, PdfDocument>();

    private synchronized PdfDocument open(String path) throws IOException {
        PdfDocument document = _documents.get(path);
        if (document == null) {
            document = new PdfDocument(path);
            _documents.put(path, document);
        }
        return document;
    }

    @Override
    public PointF getPageSize(String path, int page) throws IOException {
        return open(path).getPageSize(page);
    }

    @Override
    public LinkInfo[] getPageLinks(String path, int page) throws IOException {
        return open(path).getPageLinks(page);
    }

    @Override
    public RefCountedPdfBitmap renderPage(String path, int page, Rect region, float scale) throws IOException {
        PdfDocument document = open(path);
        PointF size = document.getPageSize(page);
        // Without a region, the whole page size is used: a 612 by 792 point page at scale 2 gives
        // a 1224 by 1584 bitmap, each side rounded to the nearest pixel.
        float width = region != null ? region.width() : size.x;
        float height = region != null ? region.height() : size.y;
        RefCountedPdfBitmap bitmap = _bitmapFactory.createPdfBitmap(Math.round(width * scale), Math.round(height * scale));
        document.renderPage(page, bitmap.getBitmap());
        // The caller receives the ref-counted bitmap that was created above.
        return bitmap;
    }

    @Override
    public synchronized void logResourceInformation() {
        // Reads the map size under the same lock as open.
        DpsLog.i(DpsLogCategory.CONTENT_PROCESSING, "PDF documents open: %d", _documents.size());
    }
}
