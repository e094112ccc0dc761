/*
 * Singleton holder of one MuPdfLibrary, so every caller shares its open documents.
 */
package br.com.normerio.revboaformanoandroid3.pdf;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PdfManager {

    private final PdfLibrary _pdfLibrary = new MuPdfLibrary();

    @Inject
    public PdfManager() {
    }

    public PdfLibrary getPdfLibrary() {
        return _pdfLibrary;
    }
}
