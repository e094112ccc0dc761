/*
 * Page image taken from one page of a PDF file, keeping the links the reader found for that page
 * as mupdf LinkInfo objects.
 */
package br.com.normerio.revboaformanoandroid3.articlemodel;

import com.adobe.mupdf.LinkInfo;

public class PdfAsset extends Asset {

    /**
     * Zero-based page of the PDF file.
     */
    public int pageIndex;

    /**
     * Links of the page, in unscaled page coordinates; null when the page has none.
     */
    public LinkInfo[] hyperLinks;
}
