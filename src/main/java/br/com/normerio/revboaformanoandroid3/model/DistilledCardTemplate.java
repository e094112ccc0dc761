/*
 * Turns a card template's width in layout cells into pixels, using the injected Resources' display
 * density.
 */
package br.com.normerio.revboaformanoandroid3.model;

import android.content.res.Resources;

import javax.inject.Inject;

/**
 * A card template resolved against its layout: the width of the card in pixels.
 */
public class DistilledCardTemplate {

    @Inject
    static Resources _resources;

    private final int _width;

    /**
     * @param cellWidthDp the width of one layout cell in dp
     */
    public DistilledCardTemplate(CardTemplate template, float cellWidthDp) {
        // Example: 2 cells of 150 dp at density 2.0 give 600 px; a width below 1 counts as 1.
        _width = Math.round(Math.max(1, template.getWidth()) * cellWidthDp * _resources.getDisplayMetrics().density);
    }

    public int getWidth() {
        return _width;
    }
}
