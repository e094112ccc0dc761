/*
 * One article page: the asset the reader always sets, plus its overlays in document order.
 */
package br.com.normerio.revboaformanoandroid3.articlemodel;

import java.util.ArrayList;
import java.util.List;

public class Page {

    public Asset asset;

    /**
     * Never null.
     */
    public List<Overlay> overlays = new ArrayList<Overlay>();
}
