/*
 * Pairs a page index with its Page so a view can lay pages out by position; both fields are final.
 */
package br.com.normerio.revboaformanoandroid3.model;

import br.com.normerio.revboaformanoandroid3.articlemodel.Page;

/**
 * One page of a fixed-layout article as it is laid out in the article's view: the page's index
 * and its content (asset and overlays).
 */
public class Tile {

    public final int pageIndex;

    public final Page page;

    public Tile(int pageIndex, Page page) {
        this.pageIndex = pageIndex;
        this.page = page;
    }

    @Override
    public String toString() {
        return "Tile[" + pageIndex + "]";
    }
}
