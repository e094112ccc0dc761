package br.com.normerio.revboaformanoandroid3.model;

import android.content.res.Resources;

import javax.inject.Inject;

/**
 * The grid of a browse page: how many cells a row of its layout holds on this screen.
 */
public class CardMatrix {

    @Inject
    static Resources _resources;

    private final int _columns;

    public CardMatrix(Layout layout) {
        _columns = Math.max(1, layout.getCellsPerRow());
    }

    /**
     * The width of one cell in pixels when the row is the screen's width.
     */
    public int getCellWidth() {
        return _resources.getDisplayMetrics().widthPixels / _columns;
    }
}
