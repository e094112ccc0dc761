package br.com.normerio.revboaformanoandroid3.model;

import android.content.res.Resources;

import javax.inject.Inject;

/**
 * A card template resolved against a layout and the width available to it: the layout cells it
 * spans and its size in pixels.
 */
public class DistilledCardTemplate {

    @Inject
    static Resources _resources;

    private final CardTemplate _template;
    private final int _columnSpan;
    private final int _rowSpan;
    private final int _cellWidth;
    private final int _cellHeight;
    private final int _gutter;

    /**
     * @param availableWidth the width of the browse page in pixels
     */
    public DistilledCardTemplate(Layout layout, CardTemplate template, int availableWidth) {
        _template = template;

        int cellsPerRow = Math.max(1, layout.getCellsPerRow());
        _columnSpan = Math.max(1, Math.min(cellsPerRow, template.getWidth()));
        _rowSpan = Math.max(1, template.getHeight());

        int lateralMargin = dpToPixels(layout.getLateralMargin());
        _gutter = dpToPixels(layout.getGutter());
        int contentWidth = availableWidth - 2 * lateralMargin - (cellsPerRow - 1) * _gutter;
        _cellWidth = Math.max(0, contentWidth / cellsPerRow);

        // The aspect ratio is width over height; a missing one gives square cells.
        float aspectRatio = layout.getCellAspectRatio() > 0 ? layout.getCellAspectRatio() : 1f;
        _cellHeight = Math.round(_cellWidth / aspectRatio);
    }

    /**
     * Layout margins are dp values given as text ("16"); anything unreadable counts as 0.
     */
    static int dpToPixels(String dp) {
        if (dp == null || dp.trim().isEmpty()) {
            return 0;
        }
        try {
            float value = Float.parseFloat(dp.trim());
            return Math.round(value * _resources.getDisplayMetrics().density);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public CardTemplate getTemplate() {
        return _template;
    }

    public int getColumnSpan() {
        return _columnSpan;
    }

    public int getRowSpan() {
        return _rowSpan;
    }

    public int getCellWidth() {
        return _cellWidth;
    }

    public int getCellHeight() {
        return _cellHeight;
    }

    public int getGutter() {
        return _gutter;
    }

    /**
     * Width of the card in pixels, gutters between its cells included.
     */
    public int getWidth() {
        return _columnSpan * _cellWidth + (_columnSpan - 1) * _gutter;
    }

    /**
     * Height of the card in pixels, gutters between its cells included.
     */
    public int getHeight() {
        return _rowSpan * _cellHeight + (_rowSpan - 1) * _gutter;
    }
}
