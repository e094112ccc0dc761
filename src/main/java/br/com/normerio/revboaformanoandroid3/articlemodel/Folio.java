/*
 * Holds an article's pages together with the size on its root element, which the readers pass down
 * as the default for pages and assets that declare none.
 */
package br.com.normerio.revboaformanoandroid3.articlemodel;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a PDF or image article, as read from folio.xml or article.xml.
 */
public class Folio {

    /**
     * Null when the root element has neither width nor height.
     */
    public Dimension targetDimension;

    /**
     * In reading order. Never null.
     */
    public List<Page> pages = new ArrayList<Page>();
}
