/*
 * Asks the PDF library held by the statically injected PdfManager for the size of a page. The
 * static field must be injected before getPageSize is called.
 */
package br.com.normerio.revboaformanoandroid3.utils;

import android.graphics.PointF;

import br.com.normerio.revboaformanoandroid3.pdf.PdfManager;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

/**
 * PDF helpers over the app's PDF library.
 */
public class PdfUtils {

    @Inject static PdfManager _pdfManager;

    private PdfUtils() {
    }

    /**
     * The size in points of a page (0-based) of a PDF file.
     */
    public static PointF getPageSize(File pdf, int page) throws IOException {
        return _pdfManager.getPdfLibrary().getPageSize(pdf.getAbsolutePath(), page);
    }
}
